/*
 * Checks the home screen during the event under Robolectric with a fixed Paris clock: each test
 * loads data through BackendTasks, opens DuringEventActivity through open(), then reads rows back
 * from the uploads, comics and my-authors lists. setUp calls BackendTasks.queueTasks before any
 * activity is built, and each step that needs backend work calls BackendTasks.runAll. The refresh
 * block is driven in three steps: set a new data file with setData, click the block, then run the
 * queue again. tearDown clears the data file and the fake clock so the next test starts from
 * neither.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.talvara.vingttroisheuresbdunofficial.app.reader.ComicActivity;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import greendao.entity.Page;
import greendao.entity.User;
import greendao.entity.UserDao;

/** J7 et J8 : l'accueil pendant l'événement (dernières planches, actualisation) et « mes auteurs ». */
@RunWith(ClockTestRunner.class)
public class DuringEventTest {
	private VingtTroisHeuresBDApplication application;
	/**
	 * Assigned only inside open(), and tearDown destroys it without a null check, so every test
	 * here must call open().
	 */
	private ActivityController<DuringEventActivity> controller;

	@Before
	public void setUp() {
		BackendTasks.queueTasks();
		application = (VingtTroisHeuresBDApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		controller.destroy();
		BackendTasks.setData(null);
		FakeClock.set(null);
	}

	private DuringEventActivity open() {
		// The clock is set inside the event window that LaunchTest checks (from 13:00 on the 28th
		// to 12:59 on the 29th).
		FakeClock.setParis("2015-03-28 15:00");
		// Without this flag, DuringEventActivity first shows the theme screen that ThemeTest
		// exercises, and the lists would not be on screen.
		PreferencesUtils.setHasSeenTheme(application, true);
		controller = Robolectric.buildActivity(DuringEventActivity.class).setup();
		// setup() has run create, start and resume, so the work queued on startup (in the first
		// test, the diff that brings state-b's pages) runs here before the activity is returned.
		BackendTasks.runAll();
		return controller.get();
	}

	/**
	 * Taps one upload row and checks that the reader intent matches the Page behind that row: it
	 * must target ComicActivity, carry that page's comic id and carry its page number as goToPage.
	 * The -1 defaults make a missing extra fail the comparison. The intent is returned for further
	 * checks.
	 */
	private Intent tapUpload(DuringEventActivity activity, int position) {
		ListView uploads = (ListView) activity.findViewById(R.id.uploads_list);
		// No row view is passed; the position and the adapter's own item id are what the list's
		// click listener receives.
		uploads.performItemClick(null, position, uploads.getAdapter().getItemId(position));
		// getNextStartedActivity takes the intent off Robolectric's queue, so each tap reads only
		// the start it caused.
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComicActivity.class.getName(), reader.getComponent().getClassName());
		Page page = (Page) uploads.getAdapter().getItem(position);
		assertEquals((long) page.getComicId(), reader.getLongExtra("comicId", -1));
		assertEquals(page.getNumber(), reader.getIntExtra("goToPage", -1));
		return reader;
	}

	@Test
	public void recentUploadsOpenTheReaderAndRefreshFollowsTheComicsList() {
		// Sur state-a.json, le diff du démarrage apporte 15 planches datées (state-b.json).
		BackendTasks.loadInitialData("state-a.json");
		BackendTasks.setData("state-b.json");
		DuringEventActivity activity = open();
		// For each row of the uploads list, rows returns the text of the upload_author view;
		// indexOf then gives the row position to tap for a given author.
		List<String> uploads = BackendTasks.rows(activity, R.id.uploads_list, R.id.upload_author);
		assertEquals(15, uploads.size());

		// Alicia's upload opens the reader at page 2, and assertNull shows that no toast has been
		// raised so far.
		assertEquals(2, tapUpload(activity, uploads.indexOf("Alicia")).getIntExtra("goToPage", -1));
		assertNull(ShadowToast.getLatestToast());
		// Carl's upload still starts the reader (tapUpload asserts it), but now the latest toast
		// says turbomedia is not supported.
		tapUpload(activity, uploads.indexOf("Carl"));
		assertEquals(application.getString(R.string.toast_turbomedia_not_supported), ShadowToast.getTextOfLatestToast());

		// Le bloc d'actualisation : Eve et sa planche arrivent, la plus récente en tête, 15 au plus.
		BackendTasks.setData("state-c.json");
		activity.findViewById(R.id.block_refresh).performClick();
		BackendTasks.runAll();
		uploads = BackendTasks.rows(activity, R.id.uploads_list, R.id.upload_author);
		assertEquals(15, uploads.size());
		assertEquals("Eve", uploads.get(0));
		// Planche de plus d'une heure : son heure seule, comme 13h04.
		String date = BackendTasks.rows(activity, R.id.uploads_list, R.id.upload_date).get(0);
		// The date is passed as the failure message, so a mismatch reports the text that was
		// actually shown.
		assertTrue(date, date.matches("\\d\\dh\\d\\d"));
		// La liste des BD (page 2) suit par DiffFinishedEvent.
		assertTrue(BackendTasks.rows(activity, R.id.comics_list, R.id.author_name).contains("Eve"));
	}

	@Test
	public void diffBringingPagesReplacesTheComicsPlaceholderWithTheList() {
		// Au début de l'événement, aucune BD n'a de planche : la page des BD montre son texte d'attente.
		BackendTasks.loadInitialData("state-0.json");
		// state-0 holds no page at all, so the comics page starts on its empty view.
		DuringEventActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.comics_list_empty).getVisibility());

		BackendTasks.setData("state-b.json");
		activity.findViewById(R.id.block_refresh).performClick();
		BackendTasks.runAll();
		assertEquals(View.GONE, activity.findViewById(R.id.comics_list_empty).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.comics_list).getVisibility());
		// The comparison is on the exact list, so both the two authors and their order, Alicia
		// before Bruno, are checked.
		assertEquals(Arrays.asList("Alicia", "Bruno"), BackendTasks.rows(activity, R.id.comics_list, R.id.author_name));
	}

	@Test
	public void myAuthorsShowsMeFirstThenFollowed() {
		// With a null file name, the default data is loaded, and the flags are then rewritten
		// directly in the database before the activity opens.
		BackendTasks.loadInitialData(null);
		UserDao users = application.getDaoSession().getUserDao();
		for (User user : users.loadAll()) {
			// Both flags are written for every user, so any user other than these three is set to
			// false rather than left with a value from the data.
			user.setIsMe(user.getName().equals("Zoe Leroy"));
			user.setFollowing(user.getName().equals("Margaux Roux") || user.getName().equals("Bastien Morel"));
			users.update(user);
		}
		DuringEventActivity activity = open();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		// Switching to pager item 2, the third page, starts that page's loading, which runAll lets
		// finish before the rows are read.
		BackendTasks.runAll();

		// The user marked as self comes first, then the followed authors: Bastien Morel before
		// Margaux Roux, even though Margaux was named first in the setup loop.
		assertEquals(Arrays.asList("Zoe Leroy", "Bastien Morel", "Margaux Roux"),
				BackendTasks.rows(activity, android.R.id.list, R.id.author_name));
		// Each author_pages row lines up with the author_name row above it: pages done over the
		// goal of 24.
		assertEquals(Arrays.asList("2/24", "3/24", "5/24"), BackendTasks.rows(activity, android.R.id.list, R.id.author_pages));
	}
}
