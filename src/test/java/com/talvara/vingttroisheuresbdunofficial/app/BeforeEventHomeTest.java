/*
 * Robolectric tests of BeforeEventActivity's home screen before the event. startBefore fixes the
 * clock at a chosen distance before the start and marks the onboarding questions as answered, so
 * the activity opens straight onto the home pager. The first test checks the countdown text, the
 * buttons that move the pager, and that the tutorial page survives recreation. The second test
 * checks that reaching the start time launches DuringEventActivity and finishes this activity.
 * stop() destroys the activity and resets the static clock.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J4 : accueil d'avant l'événement, compte à rebours et boutons qui tournent les pages. */
@RunWith(ClockTestRunner.class)
public class BeforeEventHomeTest {
	private ActivityController<BeforeEventActivity> controller;

	@After
	public void stop() {
		controller.destroy();
		FakeClock.set(null);
	}

	/** Questions d'accueil répondues, l'activité démarre à ce délai du début (heure de Paris). */
	private BeforeEventActivity startBefore(long millisBeforeStart) {
		// The clock is first set to the start time, so the calendar read below gives the start in
		// milliseconds. The clock is then moved back by the requested offset.
		FakeClock.setParis("2015-03-28 13:00");
		FakeClock.set(Routes.getFrenchCalendar().getTimeInMillis() - millisBeforeStart);
		Context app = RuntimeEnvironment.getApplication();
		// All four preferences are set to true so that no question or tutorial screen intercepts
		// the home screen.
		PreferencesUtils.setHasChosenIfParticipant(app, true);
		PreferencesUtils.setIsParticipant(app, true);
		PreferencesUtils.setHasSeenTutorial(app, true);
		PreferencesUtils.setHasBeenToldAboutFollowing(app, true);
		controller = Robolectric.buildActivity(BeforeEventActivity.class).setup();
		Seed.settle();
		return controller.get();
	}

	@Test
	public void countsDownToTheStartAndButtonsTurnThePages() {
		// 25 h et 0,9 s avant : l'affichage arrondit aux secondes inférieures
		BeforeEventActivity activity = startBefore(25 * 3600 * 1000L + 900);
		BeforeEventFragment home = (BeforeEventFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		TextView countdown = (TextView) activity.findViewById(R.id.countdown);
		// The home pager opens on its middle page.
		assertEquals(1, home.pager.getCurrentItem());
		// 25 h plus 900 ms is 90,000.9 s, shown as 1 day 1 h 0 m 0 s with the 0.9 s dropped. After
		// one more second, 89,999.9 s shows as 1 day 0 h 59 m 59 s.
		assertEquals("01j 01h00m00s", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("01j 00h59m59s", countdown.getText().toString());

		// The participants button moves the pager from page 1 to page 2.
		activity.findViewById(R.id.see_participants_list).performClick();
		Seed.settle();
		assertEquals(2, home.pager.getCurrentItem());

		// Back to page 1 first, so the about button's move to page 0 is observed from the default
		// page.
		home.pager.setCurrentItem(1, false);
		Seed.settle();
		activity.findViewById(R.id.about).performClick();
		Seed.settle();
		assertEquals(0, home.pager.getCurrentItem());
		assertTrue(Seed.shows(activity, R.string.tutorial_before_event));

		// Rotation : pages du tutoriel et citation sont recréées depuis l'état sauvé.
		controller.recreate();
		// Settling lets the recreated fragments restore and draw before the text is looked up.
		Seed.settle();
		assertTrue(Seed.shows(controller.get(), R.string.tutorial_before_event));
	}

	@Test
	public void theEndOfTheCountdownRoutesToTheEvent() {
		// The activity opens two seconds before the start.
		BeforeEventActivity activity = startBefore(2000);
		// The clock is set exactly to the start. Idling for three seconds then lets the
		// countdown's posted updates run past zero.
		FakeClock.setParis("2015-03-28 13:00");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The next started activity must be DuringEventActivity, and this one must be finishing.
		assertEquals(DuringEventActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
