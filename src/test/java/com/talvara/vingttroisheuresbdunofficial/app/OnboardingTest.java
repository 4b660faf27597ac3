/*
 * Walks the pre-event onboarding in BeforeEventActivity, once as a participant and once as a
 * follower, then reads the chosen flags back from the database. Three authors are seeded through
 * Seed.comic before the activity is built, so its author lists contain them. Every click goes
 * through click(), which asserts the view is visible and then settles the main looper, so each
 * step sees the screen left by the step before.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import greendao.entity.User;
import greendao.entity.UserDao;

/** J3 : questions d'accueil avant l'événement, pour un participant puis pour un suiveur. */
@RunWith(ClockTestRunner.class)
public class OnboardingTest {
	private ActivityController<BeforeEventActivity> controller;
	private BeforeEventActivity activity;
	/**
	 * These are the objects inserted by Seed; load() reads each one again by id to see the flags
	 * the activity stored.
	 */
	private User bastien, camille, zoe;

	@Before
	public void start() throws Exception {
		FakeClock.setParis("2015-03-20 12:00");
		// Seeded in the order Zoe, Camille, Bastien, but the lists show them as Bastien, Camille,
		// Zoe: the follower test's rows 0 and 2 are Bastien and Zoe.
		zoe = Seed.comic("Zoe Leroy", 1, 2).getUser();
		camille = Seed.comic("Camille Petit", 1, 4).getUser();
		bastien = Seed.comic("Bastien Morel", 1, 3).getUser();
		controller = Robolectric.buildActivity(BeforeEventActivity.class).setup();
		activity = controller.get();
		// setup() can leave fragment transactions pending on the main looper; settle runs them
		// before any view is looked up.
		Seed.settle();
	}

	@After
	public void stop() {
		controller.destroy();
		FakeClock.set(null);
	}

	@Test
	public void participantPicksHimselfThenSeesHisTutorialThenFollows() {
		assertTrue(Seed.shows(activity, R.string.init_question_participant));
		click(R.id.participant_yes);
		((EditText) activity.findViewById(R.id.search_author)).setText("ca");
		Seed.settle();
		ListView authors = (ListView) activity.findViewById(R.id.authors_list);
		assertTrue(Seed.shows(authors, "Camille Petit"));
		assertFalse(Seed.shows(authors, "Bastien Morel"));
		assertEquals(1, authors.getCount());
		shadowOf(authors).performItemClick(0);
		Seed.settle();

		assertTrue(load(camille).getIsMe());
		assertTrue(nextTutorialPageShows(R.string.tutorial_during_event_participant));
		click(R.id.skip);

		click(R.id.yes);
		authors = (ListView) activity.findViewById(R.id.authors_list);
		// Row 0 of the follow list is Bastien Morel, which is why only he ends up followed.
		shadowOf(authors).performItemClick(0);
		click(R.id.proceed);

		assertTrue(load(bastien).getFollowing());
		assertFalse(load(zoe).getFollowing());
		assertTrue(Seed.shows(activity, R.string.countdown_header));
	}

	@Test
	public void followerSeesHisTutorialThenChecksAuthorsToFollow() {
		click(R.id.participant_no);
		assertTrue(nextTutorialPageShows(R.string.tutorial_during_event_follower));
		click(R.id.skip);

		assertTrue(Seed.shows(activity, R.string.select_following_authors_label));
		ListView authors = (ListView) activity.findViewById(R.id.authors_list);
		// Rows 0 and 2 are Bastien and Zoe, so Camille, row 1, stays unfollowed.
		shadowOf(authors).performItemClick(0);
		shadowOf(authors).performItemClick(2);
		click(R.id.proceed);

		assertTrue(load(bastien).getFollowing());
		assertFalse(load(camille).getFollowing());
		assertTrue(load(zoe).getFollowing());
		// The follower path must leave no user marked as self.
		assertEquals(0, Dao.getSession(activity).getUserDao().queryBuilder().where(UserDao.Properties.IsMe.eq(true)).count());
		assertTrue(Seed.shows(activity, R.string.countdown_header));
	}

	/**
	 * Moves the tutorial pager to its second page without smooth scrolling, so it lands at once,
	 * then checks that the given text is visible.
	 */
	private boolean nextTutorialPageShows(int text) {
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
		Seed.settle();
		return Seed.shows(activity, text);
	}

	/**
	 * The visibility check comes first, so a hidden button fails the test instead of silently
	 * taking the click.
	 */
	private void click(int id) {
		assertTrue(activity.findViewById(id).isShown());
		activity.findViewById(id).performClick();
		Seed.settle();
	}

	private User load(User user) {
		return Dao.getSession(activity).getUserDao().load(user.getId());
	}
}
