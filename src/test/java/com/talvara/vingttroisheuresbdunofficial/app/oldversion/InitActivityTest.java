/*
 * Opens InitActivity with AsyncTask work running on the calling thread. After one idle of the main
 * looper, the bundled authors file has been fully loaded. The test checks the loader's final
 * progress, the start of HomeActivity and what was stored for one author.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist.HomeActivity;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J13 : l'ancienne version charge le fichier d'auteurs livré puis ouvre HomeActivity. */
@RunWith(ClockTestRunner.class)
public class InitActivityTest {

	@Test
	public void loadsBundledAuthorsThenOpensHome() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ProgressBar loader = (ProgressBar) init.findViewById(R.id.loader);
		// Max and progress are both 5, which matches the 5 authors counted in the database below,
		// so the bar ends full.
		assertEquals(5, loader.getMax());
		assertEquals(5, loader.getProgress());
		assertEquals(HomeActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		assertTrue(init.isFinishing());
		assertEquals(5, Author.getNumberOfAuthors(init));
		// Besides the author rows, the load stores each author's page list and achievement: author
		// 2 has 3 pages and the silver achievement.
		Author bastien = Author.findById(init, 2);
		assertEquals(3, bastien.getPages().size());
		assertEquals(Author.ACHIEVEMENT_SILVER, bastien.getAchievement());
	}
}
