/*
 * Exercises CacheService and the automatic cache check against a database filled from the bundled
 * authors before each test. Each test queues authors through Author, optionally changes rows with
 * raw SQL, then runs the service or fires its alarm and reads the outcome back from the
 * author_cache table, the cached_comics folder and the shadow application. The static queue and
 * sql helpers are shared with AuthorCacheQueueTest. Each helper opens its own database handle
 * through DbHelper and closes it before returning.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataFromAssetsTask;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** J16 : mise en cache hors-ligne de l'ancienne version (CacheService, cache automatique). */
@RunWith(ClockTestRunner.class)
public class CacheServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loadAuthors() {
		// AsyncTask background work then runs on the calling thread, so after execute() and the
		// idle below the authors are in the database.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new GetAuthorsDataFromAssetsTask(app, null).execute();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CacheService runService() {
		// create() is followed by one start command with flags 0 and start id 1. Idling afterwards
		// lets work posted to the main looper finish before the caller asserts.
		CacheService service = Robolectric.buildService(CacheService.class).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** author_id:queue_position:status, par position. */
	static String queue(Application app) {
		// Reads the rows as a text line, ordered by queue position. queue_position is read as a
		// string, so a null position would print as "null".
		SQLiteDatabase db = DbHelper.from(app).getReadableDatabase();
		Cursor c = db.rawQuery("select author_id, queue_position, status from author_cache order by queue_position;", null);
		StringBuilder queue = new StringBuilder();
		while (c.moveToNext()) {
			// Rows are joined with single spaces, and an empty table yields an empty string.
			queue.append(queue.length() == 0 ? "" : " ").append(c.getLong(0) + ":" + c.getString(1) + ":" + c.getInt(2));
		}
		c.close();
		db.close();
		return queue.toString();
	}

	static void sql(Application app, String statement) {
		SQLiteDatabase db = DbHelper.from(app).getWritableDatabase();
		// execSQL runs exactly one statement, and its result is not checked.
		db.execSQL(statement);
		db.close();
	}

	@Test
	public void downloadsQueuedAuthorPagesAndMarksItDone() {
		Author.findById(app, 1).addToOfflineCachingQueue(app, Author.CACHE_TYPE_MANUAL);
		CacheService service = runService();

		// The pages are looked for under the app's external files directory, in a cached_comics
		// subfolder.
		File dir = new File(app.getExternalFilesDir(null), "cached_comics");
		// Author 1's downloaded pages must exist as the non-empty files 1_1 and 1_2.
		assertTrue(new File(dir, "1_1").length() > 0);
		assertTrue(new File(dir, "1_2").length() > 0);
		assertEquals(Author.CACHE_STATUS_DONE, Author.findById(app, 1).getCacheStatus());
		// Only the first recorded broadcast is checked. It must carry the caching progress action.
		assertEquals(Author.INTENT_ACTION_CACHING_PROGRESS, shadowOf(app).getBroadcastIntents().get(0).getAction());
		// The service must end by calling stopSelf itself, not by being stopped from the test.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void failingDownloadPutsAuthorLastInQueue() {
		Author.findById(app, 1).addToOfflineCachingQueue(app, Author.CACHE_TYPE_MANUAL);
		Author.findById(app, 2).addToOfflineCachingQueue(app, Author.CACHE_TYPE_MANUAL);
		// Page 2 de Bastien (en tête de file) : fichier absent, le remplaçant répond 404
		sql(app, "update comic_page set url = replace(url, 'p4.png', 'absent.png');");
		CacheService service = runService();

		// Both authors stay in the queue with status 1, author 1 at position 1 and author 2 at
		// position 2.
		assertEquals("1:1:1 2:2:1", queue(app));
		// Author 2's first page is still written even though another page failed.
		assertTrue(new File(app.getExternalFilesDir(null), "cached_comics/2_1").isFile());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void autoCacheFillsUpToPreferenceNumber() {
		PreferencesUtils.setAutoCacheEnabled(app, true);
		PreferencesUtils.setAutoCacheNumber(app, 2);
		Author.findById(app, 1).addToOfflineCachingQueue(app, Author.CACHE_TYPE_MANUAL);

		// Alarme du contrôle de cache, telle que la posent retrait, lecture ou « je n'aime pas »
		Author.scheduleCacheCheck(app);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm is fired at once, without waiting for its trigger time. Idling
		// then runs whatever that delivery posted to the main looper.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		// With the number preference at 2 and one manual entry already queued, exactly one more
		// author is expected at position 2. The regex accepts either id 2 or 3, and the queue text
		// is the failure message.
		shadowOf(Looper.getMainLooper()).idle();

		// Un seul des auteurs lisibles restants (2 ou 3), en fin de file ; ni le vide ni le turbomedia
		assertTrue(queue(app), queue(app).matches("1:1:1 [23]:2:1"));
	}
}
