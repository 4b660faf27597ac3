/*
 * Tests the rules GetAuthorsDiffDataFromDevServer applies to the greenDAO store. AsyncTasks are
 * queued in setUp, and BackendTasks.runAll drives them. The listener stores the task's success
 * flag in result. comicOf and lastPollingLog read the outcome back from the database. One test
 * checks renamed, changed, added and deleted authors, their pages and the logged old values.
 * Another checks the ten-second wait between diffs. The last checks that a missing server update
 * stamp stops the call.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataTask;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDiffDataFromDevServer;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import greendao.entity.Comic;
import greendao.entity.DaoSession;
import greendao.entity.Page;
import greendao.entity.PollingLog;
import greendao.entity.PollingLogDao;
import greendao.entity.Session;
import greendao.entity.User;
import greendao.entity.UserDao;

/**
 * Règles du diff (GetAuthorsDiffDataFromDevServer) : state-a.json chargé au départ, state-b.json
 * renomme Alice en Alicia (page ajoutée, récompense), retire deux pages à Bruno, supprime Dan et
 * ajoute Carl (turbomédia, 14 pages) ; state-d.json retire ensuite sa page 2 à Alicia.
 */
@RunWith(ClockTestRunner.class)
public class DiffRulesTest {
	private VingtTroisHeuresBDApplication application;
	private DaoSession dao;
	/**
	 * Boxed so it stays null until onPostExecute has run; assertTrue(result) would throw if the
	 * task never finished.
	 */
	private Boolean result;

	private final GetAuthorsDataTask.GetAuthorsProgressListener listener = new GetAuthorsDataTask.GetAuthorsProgressListener() {
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(GetAuthorsDataTask.ProgressStatus progressStatus) {
		}

		@Override
		public void onPostExecute(boolean success) {
			result = success;
		}
	};

	@Before
	public void setUp() {
		BackendTasks.queueTasks();
		application = (VingtTroisHeuresBDApplication) RuntimeEnvironment.getApplication();
		dao = application.getDaoSession();
	}

	@After
	public void tearDown() {
		BackendTasks.setData(null);
		FakeClock.set(null);
	}

	private Comic comicOf(String name) {
		// Looks the author up by exact name; greenDAO's unique() throws if two users share the
		// name.
		User user = dao.getUserDao().queryBuilder().where(UserDao.Properties.Name.eq(name)).unique();
		return user.getComicForSession(application, application.getCurrentEventSession());
	}

	private String lastPollingLog() {
		// Sorts by descending id, so index 0 is the most recently inserted log.
		List<PollingLog> logs = dao.getPollingLogDao().queryBuilder().orderDesc(PollingLogDao.Properties.Id).list();
		return logs.get(0).getLog();
	}

	@Test
	public void appliesNewModifiedDeletedAndPagesAndReportsOldValues() {
		BackendTasks.loadInitialData("state-a.json");
		// The id is kept to show that the rename updates the same comic row instead of creating a
		// new one.
		long aliceId = comicOf("Alice").getId();
		BackendTasks.setData("state-b.json");
		GetAuthorsDiffDataFromDevServer.checkDiff(application, listener);
		BackendTasks.runAll();

		assertTrue(result);
		// The session takes the server update value 200 from state-b.json.
		assertEquals(Long.valueOf(200L), application.getCurrentEventSession().getLastServerUpdate());
		Comic alicia = comicOf("Alicia");
		assertEquals(aliceId, (long) alicia.getId());
		assertEquals(3, alicia.getAchievement());
		List<Page> aliciaPages = alicia.getPageList();
		assertEquals(2, aliciaPages.size());
		// The new page's upload date is 200 × 1000 milliseconds, matching the server update value
		// of 200 scaled by 1000.
		assertEquals(200 * 1000L, aliciaPages.get(1).getUploadDate().getTime());
		// Bruno goes from 3 pages to 1, the same change the log reports as "3 => 1".
		assertEquals(1, comicOf("Bruno").getPageList().size());
		Comic carl = comicOf("Carl");
		assertEquals(2, carl.getType());
		assertEquals(14, carl.getPageList().size());

		String log = lastPollingLog();
		assertTrue(log, log.contains("Old name: Alice\n"));
		assertTrue(log, log.contains("Achievement type: 0 => 3"));
		assertTrue(log, log.contains("Pages done: 1 => 2"));
		assertTrue(log, log.contains("Pages done: 3 => 1"));
		assertTrue(log, log.contains("Added author Carl:"));
		assertTrue(log, log.contains("Deleted author Dan"));

		// La page 2 d'Alicia, notifiée et non vue, disparaît au diff suivant (state-d.json), lancé
		// dans un nouveau processus : aucune entité gardée en mémoire.
		dao.clear();
		BackendTasks.setData("state-d.json");
		GetAuthorsDiffDataFromDevServer.checkDiff(application, listener);
		BackendTasks.runAll();
		assertTrue(result);
		assertEquals(1, comicOf("Alicia").getPageList().size());
	}

	@Test
	public void checkDiffIfNeededWaitsTenSecondsAfterTheLastUpdate() {
		BackendTasks.loadInitialData("state-a.json");
		// The first check runs and leaves a lastUpdate time and a log count to compare against.
		GetAuthorsDiffDataFromDevServer.checkDiffIfNeeded(application, listener);
		BackendTasks.runAll();
		long lastUpdate = application.getCurrentEventSession().getLastUpdate().getTime();
		long logs = dao.getPollingLogDao().count();

		// Exactly 10000 ms after lastUpdate, no new log is written. At 10001 ms one is written, so
		// the wait is strictly more than ten seconds.
		FakeClock.set(lastUpdate + 10000);
		GetAuthorsDiffDataFromDevServer.checkDiffIfNeeded(application, listener);
		BackendTasks.runAll();
		assertEquals(logs, dao.getPollingLogDao().count());

		FakeClock.set(lastUpdate + 10001);
		GetAuthorsDiffDataFromDevServer.checkDiffIfNeeded(application, listener);
		BackendTasks.runAll();
		assertEquals(logs + 1, dao.getPollingLogDao().count());
	}

	@Test
	public void noLastServerUpdateMeansNoCall() {
		BackendTasks.loadInitialData("state-a.json");
		Session session = application.getCurrentEventSession();
		// Changed only on the in-memory session; update() is not called, so the database row is
		// left as loaded.
		session.setLastServerUpdate(null);
		BackendTasks.setData("state-b.json");
		GetAuthorsDiffDataFromDevServer.checkDiff(application, listener);
		BackendTasks.runAll();

		// The task reports failure, sets no lastUpdate, and adds nothing from state-b.json: Carl
		// is absent.
		assertFalse(result);
		assertNull(session.getLastUpdate());
		assertEquals(0, dao.getUserDao().queryBuilder().where(UserDao.Properties.Name.eq("Carl")).count());
	}
}
