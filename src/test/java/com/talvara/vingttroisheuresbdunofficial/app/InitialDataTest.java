/*
 * Checks the first data load by InitialDataSetupService and what the comics list and the authors
 * picker show while it runs, after success, after an error answer or a dropped connection, and
 * after a sticky restart. setData chooses what BackendTasks serves: null gives the default data,
 * which the first test counts as 5 users, 5 comics and 9 pages. In each test,
 * startInitialDataService comes before runAll, and the states checked before runAll are those seen
 * while the load is still pending.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import greendao.entity.DaoSession;

/** J2 : chargement initial depuis le serveur, et la liste « en cours » qui l'attend. */
@RunWith(ClockTestRunner.class)
public class InitialDataTest {
	private VingtTroisHeuresBDApplication application;
	/**
	 * A wildcard type, because one test stores a BeforeEventActivity controller here; it stays
	 * null in stickyRestartLaunchesTheSetupAgain, hence the null check in tearDown.
	 */
	private ActivityController<?> controller;

	@Before
	public void setUp() {
		BackendTasks.queueTasks();
		application = (VingtTroisHeuresBDApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (controller != null) controller.destroy();
		BackendTasks.setData(null);
		FakeClock.set(null);
	}

	/** Pendant l'événement, la liste des BD (page 2) s'ouvre alors que le chargement tourne. */
	private DuringEventActivity openComicsListWhileLoading() {
		// The service is started before the activity is built, so the activity opens with a load
		// already pending and must show comics_list_fetching, which this helper asserts.
		BackendTasks.startInitialDataService();
		FakeClock.setParis("2015-03-28 15:00");
		PreferencesUtils.setHasSeenTheme(application, true);
		controller = Robolectric.buildActivity(DuringEventActivity.class).setup();
		DuringEventActivity activity = (DuringEventActivity) controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.comics_list_fetching).getVisibility());
		return activity;
	}

	@Test
	public void fetchingListShowsComicsByAuthorNameOnceLoaded() {
		BackendTasks.setData(null);
		DuringEventActivity activity = openComicsListWhileLoading();
		BackendTasks.runAll();

		DaoSession dao = application.getDaoSession();
		assertEquals(5, dao.getUserDao().count());
		assertEquals(5, dao.getComicDao().count());
		assertEquals(9, dao.getPageDao().count());
		// The session's last server update is taken from the loaded data, so it proves the load
		// reached the session as well as the tables.
		assertEquals(Long.valueOf(1427612400L), application.getCurrentEventSession().getLastServerUpdate());
		// Filtres par défaut : ni BD vide (Hugo) ni turbomédia (Margaux).
		assertEquals(View.GONE, activity.findViewById(R.id.comics_list_fetching).getVisibility());
		// Five comics are stored, but only three rows are listed: five minus the two that the
		// default filters drop, in author-name order.
		assertEquals(Arrays.asList("Bastien Morel", "Camille Petit", "Zoe Leroy"),
				BackendTasks.rows(activity, R.id.comics_list, R.id.author_name));
	}

	@Test
	public void errorOrUnreachableBackendLeavesEmptyViewAndNoData() {
		// With error.json, the load ends with the empty view instead of the fetching view, and no
		// user is stored.
		BackendTasks.setData("error.json");
		DuringEventActivity activity = openComicsListWhileLoading();
		BackendTasks.runAll();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.comics_list_empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.comics_list_fetching).getVisibility());
		assertEquals(0, application.getDaoSession().getUserDao().count());

		// Sans fichier de données, le remplaçant coupe la connexion sans répondre.
		BackendTasks.setData("absent.json");
		// Both calls come before runAll, so this second attempt runs against absent.json. It must
		// end with the service no longer running, the empty view still shown and still no comic.
		InitialDataSetupService.startIfNeeded(application);
		BackendTasks.startInitialDataService();
		BackendTasks.runAll();
		assertFalse(InitialDataSetupService.isRunning());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.comics_list_empty).getVisibility());
		assertEquals(0, application.getDaoSession().getComicDao().count());

		// Le serveur répond de nouveau : « Réessayer » relance le chargement.
		BackendTasks.setData(null);
		// Clicking try again, then starting the service queue, shows the fetching view until
		// runAll completes the load; after that the list takes its place.
		activity.findViewById(R.id.try_again).performClick();
		BackendTasks.startInitialDataService();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.comics_list_fetching).getVisibility());
		BackendTasks.runAll();
		assertEquals(View.GONE, activity.findViewById(R.id.comics_list_fetching).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.comics_list).getVisibility());
	}

	/** Le système relance le service collant (processus tué) avec un numéro de démarrage suivant. */
	@Test
	public void stickyRestartLaunchesTheSetupAgain() {
		BackendTasks.setData(null);
		// No activity is built in this test, so controller stays null and tearDown skips destroy.
		Robolectric.buildService(InitialDataSetupService.class).create().startCommand(0, 2);
		BackendTasks.runAll();
		assertFalse(InitialDataSetupService.isRunning());
		// Five users, as in the normal load, shows that the restarted service performed the whole
		// load.
		assertEquals(5, application.getDaoSession().getUserDao().count());
	}

	/** Avant l'événement, la liste des auteurs à choisir, quittée pendant le chargement, se remplit au retour. */
	@Test
	public void authorsToPickLoadedWhileAwayShowOnReturn() {
		BackendTasks.setData(null);
		BackendTasks.startInitialDataService();
		// This time is before the event, so the pre-event onboarding is tested rather than the
		// event pages.
		FakeClock.setParis("2015-03-20 12:00");
		ActivityController<BeforeEventActivity> before = Robolectric.buildActivity(BeforeEventActivity.class).setup();
		// Stored in the field so that tearDown destroys it.
		controller = before;
		before.get().findViewById(R.id.participant_yes).performClick();
		Seed.settle();
		// The load queued above has not run yet, so the authors picker opened by the yes answer is
		// still loading.
		assertEquals(View.VISIBLE, before.get().findViewById(R.id.loading_authors_list).getVisibility());

		// The load completes while the activity is stopped; on start and resume the list must show
		// all five authors without another load being started.
		before.pause().stop();
		BackendTasks.runAll();
		before.start().resume();
		assertEquals(View.VISIBLE, before.get().findViewById(R.id.authors_list).getVisibility());
		assertEquals(5, BackendTasks.rows(before.get(), R.id.authors_list, R.id.author_name).size());
	}
}
