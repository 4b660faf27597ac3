/*
 * Checks that DuringEventActivity, opened during the event with the theme-seen flag left unset,
 * shows a loading text, then the fetched theme with a toast, and that its button replaces the
 * screen with DuringEventFragment and its three-page pager.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J6 : le thème est récupéré puis montré au début de l'événement, puis on passe aux pages de l'événement. */
@RunWith(ClockTestRunner.class)
public class ThemeTest {
	private ActivityController<DuringEventActivity> controller;

	@After
	public void stop() {
		controller.destroy();
		FakeClock.set(null);
	}

	@Test
	public void showsTheFetchedThemeThenProceedsToTheEventPages() throws Exception {
		// The theme-seen preference is never set here, which is why the loading text shows first;
		// DuringEventTest sets it to skip this screen.
		FakeClock.setParis("2015-03-28 14:00");
		controller = Robolectric.buildActivity(DuringEventActivity.class).setup();
		DuringEventActivity activity = controller.get();
		Seed.settle();
		assertTrue(Seed.shows(activity, R.string.loading_theme));

		// The theme arrives from work outside the main looper, so the loop settles and polls for
		// up to 10 seconds of real time; the assertion that follows reports a timeout.
		for (long end = System.currentTimeMillis() + 10000; !Seed.shows(activity, R.string.theme_2014) && System.currentTimeMillis() < end; ) {
			Seed.settle();
		}
		assertTrue(Seed.shows(activity, R.string.theme_2014));
		assertFalse(Seed.shows(activity, R.string.loading_theme));
		assertEquals("Tadaaaam !", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.BRING_THE_THUNDER).performClick();
		Seed.settle();
		// The click commits a fragment transaction, and settle runs it before the container is
		// checked.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DuringEventFragment);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.pager).isShown());
	}
}
