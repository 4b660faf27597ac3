/*
 * Checks that LauncherActivity starts the activity for the current event phase, chosen by Paris
 * time, and that Routes.onAppLaunch seeds the event sessions.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import greendao.entity.Session;

/** J1 : démarrage de l'application et aiguillage par l'heure de Paris. */
@RunWith(ClockTestRunner.class)
public class LaunchTest {

	@After
	public void resetClock() {
		FakeClock.set(null);
	}

	/**
	 * Sets the clock, runs the launcher through setup, and returns the class name of the activity
	 * it started.
	 */
	private String launchAt(String parisTime) {
		FakeClock.setParis(parisTime);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void routesToEachPhaseByParisTime() {
		// Minute-wide boundaries: 12:59 and 13:00 on the 28th, then 12:59 and 13:01 on the 29th;
		// 13:00 on the 29th itself is not tested.
		assertEquals(BeforeEventActivity.class.getName(), launchAt("2015-03-28 12:59"));
		assertEquals(DuringEventActivity.class.getName(), launchAt("2015-03-28 13:00"));
		assertEquals(DuringEventActivity.class.getName(), launchAt("2015-03-29 12:59"));
		assertEquals(AfterEventActivity.class.getName(), launchAt("2015-03-29 13:01"));
	}

	@Test
	public void seedsSessionsOnceWith2015Current() {
		VingtTroisHeuresBDApplication application = (VingtTroisHeuresBDApplication) RuntimeEnvironment.getApplication();
		Routes.onAppLaunch(application);

		// Eight sessions are seeded; the current one is 2015, and byYear finds 2008 among them.
		assertEquals(8, application.getDaoSession().getSessionDao().count());
		Session current = application.getCurrentEventSession();
		assertEquals(2015, current.getYear());
		assertEquals(2008, Session.byYear(application, 2008).getYear());
	}
}
