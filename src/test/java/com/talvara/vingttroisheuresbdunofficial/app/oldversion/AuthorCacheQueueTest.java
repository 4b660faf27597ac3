/*
 * Checks where a manually queued author lands in the author_cache queue relative to entries
 * already there, and that removing it renumbers what follows. The bundled authors are loaded
 * synchronously first. The queue is then changed through Author and through CacheServiceTest's sql
 * helper, and read back with its queue helper, so every expected string uses that helper's
 * author_id:queue_position:status format.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataFromAssetsTask;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Règles de position dans la file de mise en cache (Author). */
@RunWith(ClockTestRunner.class)
public class AuthorCacheQueueTest {

	@Test
	public void manualGoesAfterInProgressAheadOfQueuedAndRemovalClosesGap() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new GetAuthorsDataFromAssetsTask(app, null).execute();
		shadowOf(Looper.getMainLooper()).idle();

		Author.findById(app, 1).addToOfflineCachingQueue(app, Author.CACHE_TYPE_AUTO);
		Author.findById(app, 2).addToOfflineCachingQueue(app, Author.CACHE_TYPE_AUTO);
		// Raw SQL gives author 1 status 2 directly, so the test does not depend on the service
		// having started that download.
		CacheServiceTest.sql(app, "update author_cache set status = 2 where author_id = 1;");
		Author camille = Author.findById(app, 3);
		camille.addToOfflineCachingQueue(app, Author.CACHE_TYPE_MANUAL);
		// Author 1, forced to status 2, keeps position 1. The manual entry for author 3 takes
		// position 2, and the earlier auto entry for author 2 is pushed from 2 to 3.
		assertEquals("1:1:2 3:2:1 2:3:1", CacheServiceTest.queue(app));

		camille.deleteFromCache(app);
		// Removing author 3 leaves no hole: author 2 moves back from position 3 to 2, and author 1
		// is untouched.
		assertEquals("1:1:2 2:2:1", CacheServiceTest.queue(app));
	}
}
