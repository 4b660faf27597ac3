/*
 * Checks ComicActivity: page navigation and the subtitle, the goToPage extra, the like,
 * remove-like and mark-as-read menu actions, the choice of the next comic, the blocks shown
 * instead of pages, and the handling of a missing or unknown id. Each test opens the reader
 * through open(), which builds it from an intent and stores the controller that stop() destroys.
 * Stored values are checked through stored(), which reads the comic again from the database rather
 * than trusting the seeded object.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.reader.ComicActivity;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import greendao.entity.Comic;

/** J10 : le lecteur d'une BD, ses pages et ses actions. */
@RunWith(ClockTestRunner.class)
public class ReaderTest {
	private ActivityController<ComicActivity> controller;
	/**
	 * Zoe's comic has type 1, 3 pages done and three page files, so it has Pages numbered 1 to 3.
	 */
	private Comic zoe;

	@Before
	public void seed() throws Exception {
		// The clock is set after the event window used by LaunchTest.
		FakeClock.setParis("2015-04-10 12:00");
		zoe = Seed.comic("Zoe Leroy", 1, 3, "p1.png", "p2.png", "p3.png");
	}

	@After
	public void stop() {
		controller.destroy();
		FakeClock.set(null);
	}

	/**
	 * A null argument leaves that extra out of the intent entirely, so the reader's behaviour
	 * without it is what gets tested.
	 */
	private ComicActivity open(Long comicId, Integer goToPage) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicActivity.class);
		if (comicId != null) {
			intent.putExtra("comicId", comicId.longValue());
		}
		if (goToPage != null) {
			intent.putExtra("goToPage", goToPage.intValue());
		}
		controller = Robolectric.buildActivity(ComicActivity.class, intent).setup();
		Seed.settle();
		return controller.get();
	}

	private Comic stored(Comic comic) {
		return Dao.getSession(RuntimeEnvironment.getApplication()).getComicDao().load(comic.getId());
	}

	@Test
	public void showsThePagesWithTheirNumberAndKeepsTheReadCount() {
		ComicActivity reader = open(zoe.getId(), null);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
		assertEquals("Zoe Leroy", reader.getSupportActionBar().getTitle());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Page 1/3", reader.getSupportActionBar().getSubtitle());

		pager.setCurrentItem(1);
		Seed.settle();
		assertEquals("Page 2/3", reader.getSupportActionBar().getSubtitle());
		pager.setCurrentItem(0);
		Seed.settle();
		assertEquals("Page 1/3", reader.getSupportActionBar().getSubtitle());
		// The read count is seeded at 0 and reads 2 after the reader showed page 1, moved to page
		// 2 and came back.
		assertEquals(2, stored(zoe).getReadCount());
	}

	@Test
	public void goToPageOpensThatPageWithAWayBackToTheFirst() throws Exception {
		// goToPage is a page number, not a pager index: 2 gives the subtitle "Page 2/3", and the
		// way back lands on pager item 0.
		ComicActivity reader = open(zoe.getId(), 2);
		assertEquals("Page 2/3", reader.getSupportActionBar().getSubtitle());
		assertTrue(reader.findViewById(R.id.button_go_to_first_page).isShown());

		reader.findViewById(R.id.button_go_to_first_page).performClick();
		Seed.settle();
		assertEquals(0, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Page 1/3", reader.getSupportActionBar().getSubtitle());

		// La BD suivante s'ouvre à sa première planche.
		Seed.comic("Camille Petit", 1, 1, "p4.png");
		Seed.select(reader, R.id.action_next_comic);
		assertFalse(shadowOf(reader).getNextStartedActivity().hasExtra("goToPage"));
	}

	@Test
	public void likeThenRemoveAndMarkAsRead() {
		ComicActivity reader = open(zoe.getId(), null);
		Seed.select(reader, R.id.action_like);
		// A like stores rating 2; removing the like leaves the rating null.
		assertEquals(2, stored(zoe).getRating().shortValue());
		Seed.select(reader, R.id.action_remove_like);
		assertNull(stored(zoe).getRating());

		Seed.select(reader, R.id.action_mark_as_read);
		// Marking as read leaves the stored read count at 3.
		assertEquals(3, stored(zoe).getReadCount());
	}

	@Test
	public void nextComicIsAnUnreadCompatibleOneOrAToast() throws Exception {
		// Margaux's comic has type 2, which shows the turbomedia block in a later test, and no
		// page files; Hugo's comic has 0 pages done. With only these two besides Zoe, the
		// next-comic action finds nothing and shows a toast, although the item is visible.
		Seed.comic("Margaux Roux", 2, 5);
		Seed.comic("Hugo Lambert", 1, 0);
		ComicActivity reader = open(zoe.getId(), null);
		assertTrue(Seed.select(reader, R.id.action_next_comic).isVisible());
		assertEquals(reader.getString(R.string.cant_find_next_comic), ShadowToast.getTextOfLatestToast());

		// Camille's comic (type 1, one page file) then qualifies: its id is sent as comicId, and
		// the current reader finishes.
		Comic camille = Seed.comic("Camille Petit", 1, 1, "p4.png");
		Seed.select(reader, R.id.action_next_comic);
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(camille.getId().longValue(), next.getLongExtra("comicId", 0));
		assertTrue(reader.isFinishing());
	}

	@Test
	public void turbomediaAndEmptyComicsShowABlockInsteadOfPages() throws Exception {
		ComicActivity reader = open(Seed.comic("Margaux Roux", 2, 5).getId(), null);
		assertTrue(reader.findViewById(R.id.block_turbomedia_error).isShown());
		assertTrue(!reader.findViewById(R.id.pager).isShown());
		// open() overwrites the controller field, so the first reader is destroyed here; stop()
		// destroys the second one.
		controller.destroy();

		reader = open(Seed.comic("Hugo Lambert", 1, 0).getId(), null);
		assertTrue(reader.findViewById(R.id.block_no_page).isShown());
		assertTrue(!reader.findViewById(R.id.pager).isShown());
	}

	@Test
	public void finishesWithoutAnIdAndTellsAboutAnUnknownOne() {
		assertTrue(open(null, null).isFinishing());
		controller.destroy();

		// 999 is an id that no seeded comic has: the reader finishes and shows the "BD
		// introuvable" toast.
		assertTrue(open(999L, null).isFinishing());
		assertEquals("BD introuvable", ShadowToast.getTextOfLatestToast());
	}
}
