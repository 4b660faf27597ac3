/*
 * Drives ComicActivity for a given author id, after the bundled authors have been loaded
 * synchronously. The first test reads pages stored in the database and checks that the pager, the
 * subtitle, the pause step, the menu actions and the next button all update the Author row or
 * start the next reader. The second test opens authors whose pages or turbomedia flag are not yet
 * in the database, and checks that the activity fills them in.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataFromAssetsTask;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

/** J15 : lecteur de l'ancienne version (pages stockées ou lues sur la page de participation). */
@RunWith(ClockTestRunner.class)
public class ComicActivityTest {

	@Before
	public void loadAuthors() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new GetAuthorsDataFromAssetsTask(RuntimeEnvironment.getApplication(), null).execute();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActivityController<ComicActivity> open(long authorId) {
		// ComicActivity reads the author from the long extra "authorId"; the helper puts the id
		// under that key.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicActivity.class).putExtra("authorId", authorId);
		// setup() takes the activity through create, start and resume. The following idle delivers
		// anything posted during those steps, such as loaded pages.
		ActivityController<ComicActivity> controller = Robolectric.buildActivity(ComicActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void readsStoredPagesLikesMarksReadAndGoesToNext() {
		ActivityController<ComicActivity> controller = open(2);
		ComicActivity comic = controller.get();
		ViewPager pager = (ViewPager) comic.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Page 1/3", comic.getSupportActionBar().getSubtitle());

		// Pager index 1 is shown as page 2, because the subtitle counts from 1.
		pager.setCurrentItem(1);
		assertEquals("Page 2/3", comic.getSupportActionBar().getSubtitle());
		// Pausing is what stores the reading position: page index 1 is saved as 2 pages read.
		controller.pause();
		assertEquals(2, Author.findById(comic, 2).getPagesRead());

		// A fresh menu is created and prepared before an item is selected, so the item exists in
		// the state the activity gives it.
		RoboMenu menu = new RoboMenu(comic);
		comic.onCreateOptionsMenu(menu);
		comic.onPrepareOptionsMenu(menu);
		comic.onOptionsItemSelected(menu.findItem(R.id.action_like));
		assertTrue(Author.findById(comic, 2).isLiked());
		// « Marquer comme lu » n'est plus dans le menu préparé : appelé tel que le code le gère
		comic.onOptionsItemSelected(new RoboMenuItem(R.id.action_mark_as_read));
		assertTrue(Author.findById(comic, 2).isFullyRead());

		// The next button picks another readable author. The test only requires id 1 or 3, and
		// requires that the current reader finishes.
		comic.findViewById(R.id.button_next).performClick();
		Intent next = shadowOf(comic).getNextStartedActivity();
		assertEquals(ComicActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Arrays.asList(1L, 3L).contains(next.getLongExtra("authorId", 0)));
		assertTrue(comic.isFinishing());
	}

	@Test
	public void fetchesUnlistedPagesAndMarksTurbomedia() {
		// Author 3 has no pages listed in the database before this call. The pager still shows 4
		// pages, and the same 4 are stored on the author afterwards.
		ComicActivity camille = open(3).get();
		assertEquals(4, ((ViewPager) camille.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("Page 1/4", camille.getSupportActionBar().getSubtitle());
		assertEquals(4, Author.findById(camille, 3).getPages().size());

		// Un auteur que la base ne sait pas encore turbomedia
		CacheServiceTest.sql(RuntimeEnvironment.getApplication(), "update author set is_turbomedia = 0 where _id = 4;");
		ComicActivity margaux = open(4).get();
		// The error block is shown, and the flag is written back to the database.
		assertEquals(View.VISIBLE, margaux.findViewById(R.id.block_turbomedia_error).getVisibility());
		assertTrue(Author.findById(margaux, 4).isTurbomedia());
	}
}
