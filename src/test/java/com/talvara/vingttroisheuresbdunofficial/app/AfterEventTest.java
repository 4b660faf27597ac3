/*
 * Robolectric tests of AfterEventActivity with the clock fixed to noon Paris time on 2015-04-10.
 * Each test seeds data and then opens the activity through open(). The tests check three things:
 * which comics the list shows under each action-bar filter, that the grid tip toast appears only
 * once and the grid sits on pager page 1, and that the empty view gives way once a filter or the
 * queued diff supplies comics. The clock and backend data are static, so stop() resets both after
 * every test.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J9 : après l'événement, la liste des BD et ses filtres, l'astuce de la grille, puis la grille. */
@RunWith(ClockTestRunner.class)
public class AfterEventTest {
	private ActivityController<AfterEventActivity> controller;
	private AfterEventActivity activity;

	@Before
	public void start() throws Exception {
		// Fixed before any activity is built, so everything the activity derives from the date
		// sees this time.
		FakeClock.setParis("2015-04-10 12:00");
	}

	private void openWithComics() throws Exception {
		// The four comics differ in their second argument and in their page files. This makes each
		// filter below change which names appear: by default only comics with pages are expected.
		Seed.comic("Zoe Leroy", 1, 2, "p1.png", "p2.png");
		Seed.comic("Camille Petit", 1, 1, "p3.png");
		Seed.comic("Margaux Roux", 2, 5);
		Seed.comic("Hugo Lambert", 1, 0);
		open();
	}

	private void open() {
		// setup() drives the activity to resumed; settling afterwards lets posted work finish
		// before views are read.
		controller = Robolectric.buildActivity(AfterEventActivity.class).setup();
		activity = controller.get();
		Seed.settle();
	}

	@After
	public void stop() {
		controller.destroy();
		// A null name points the backend stub back at its own data file, so no test leaks its
		// choice into the next.
		BackendTasks.setData(null);
		FakeClock.set(null);
	}

	@Test
	public void listFollowsEachActionBarFilter() throws Exception {
		openWithComics();
		View list = activity.findViewById(R.id.comics_list);
		assertTrue(Seed.shows(list, "Zoe Leroy"));
		assertFalse(Seed.shows(list, "Hugo Lambert"));
		assertFalse(Seed.shows(list, "Margaux Roux"));

		// The empty filter adds Hugo, who has no page file, but still leaves Margaux hidden.
		select(R.id.action_filter_empty);
		assertTrue(Seed.shows(list, "Hugo Lambert"));
		assertFalse(Seed.shows(list, "Margaux Roux"));

		// The turbomedia filter adds Margaux, the only comic seeded with a 2.
		select(R.id.action_filter_turbomedia);
		assertTrue(Seed.shows(list, "Margaux Roux"));

		// A second selection of the empty filter removes Hugo again while Margaux stays. Each
		// filter is therefore toggled on its own.
		select(R.id.action_filter_empty);
		assertFalse(Seed.shows(list, "Hugo Lambert"));
		assertTrue(Seed.shows(list, "Margaux Roux"));
	}

	@Test
	public void gridTipIsToldOnceAndTheGridIsTheSecondPage() throws Exception {
		openWithComics();
		assertEquals(activity.getString(R.string.toast_new_feature_grid), ShadowToast.getTextOfLatestToast());
		// A second activity is built and destroyed; the count must still be one, proving the tip
		// is not shown again.
		Robolectric.buildActivity(AfterEventActivity.class).setup().destroy();
		Seed.settle();
		assertEquals(1, ShadowToast.shownToastCount());

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
		Seed.settle();
		// Only Camille and Zoe, the two comics seeded with page files, are expected in the grid.
		View grid = activity.findViewById(R.id.grid);
		assertTrue(grid.isShown());
		assertTrue(Seed.shows(grid, "Camille Petit"));
		assertTrue(Seed.shows(grid, "Zoe Leroy"));
		assertFalse(Seed.shows(grid, "Hugo Lambert"));
		assertFalse(Seed.shows(grid, "Margaux Roux"));
	}

	/** Aucune BD à planches : le texte d'attente, puis la liste dès qu'un filtre ou le diff du démarrage en apporte. */
	@Test
	public void emptyListGivesWayToComicsFromAFilterOrTheDiff() {
		// Queuing must start before anything creates a task, so the diff launched by the app waits
		// for runAll below.
		BackendTasks.queueTasks();
		BackendTasks.loadInitialData("state-0.json");
		// The initial load used state-0.json. state-b.json is what the pending diff will receive
		// once runAll runs.
		BackendTasks.setData("state-b.json");
		open();
		View list = activity.findViewById(R.id.comics_list);
		View empty = activity.findViewById(R.id.comics_list_empty);
		assertTrue(empty.isShown());

		// Turning the empty filter on brings Alice into the list; turning it off brings the empty
		// view back.
		select(R.id.action_filter_empty);
		assertTrue(Seed.shows(list, "Alice"));
		select(R.id.action_filter_empty);
		assertTrue(empty.isShown());

		// Running the queued diff brings in the renamed Alicia, so the empty view must hide
		// without any filter.
		BackendTasks.runAll();
		assertTrue(Seed.shows(list, "Alicia"));
		assertFalse(empty.isShown());
	}

	private void select(int itemId) {
		Seed.select(activity, itemId);
	}
}
