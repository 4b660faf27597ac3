/*
 * Static helper that lets tests control when background work and server data happen. queueTasks
 * diverts every AsyncTask into a list, and runAll drains that list on demand. setData chooses the
 * file the backend stub serves. loadInitialData chains setData, starting InitialDataSetupService
 * and runAll in that order, because the service's task only queues itself and must be drained to
 * finish. rows reads back a ListView's row texts.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BackendStub;

/**
 * Aide des tests des données du serveur : les AsyncTask attendent runAll(), le remplaçant du
 * serveur lit le fichier de données choisi, le chargement initial part comme l'application le lance.
 */
class BackendTasks {
	/**
	 * Static and shared by all tests; queueTasks clears it so earlier leftovers are never run.
	 */
	private static final List<Runnable> queued = new ArrayList<>();

	/** Dans le @Before : les AsyncTask de l'application attendent runAll(). */
	static void queueTasks() {
		queued.clear();
		// The executor only appends, so no task body runs until runAll.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
	}

	/** Joue les tâches en attente et leurs onPostExecute, jusqu'à ce qu'il n'y en ait plus. */
	static void runAll() {
		// Idles first so that main-thread messages posted before this call can queue their tasks.
		shadowOf(Looper.getMainLooper()).idle();
		while (!queued.isEmpty()) {
			// Runs tasks first in, first out, idling after each one. Each task's onPostExecute
			// therefore runs, and any task it queues is drained within the same call.
			queued.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Fichier de données de src/test/resources/backend ; null : celui du remplaçant. */
	static void setData(String name) {
		// Relative to the working directory the tests run in.
		File file = name == null ? null : new File("src/test/resources/backend", name);
		try {
			BackendStub.shared().setDataFile(file);
		} catch (IOException e) {
			// An IOException becomes an AssertionError so the test fails immediately.
			throw new AssertionError(e);
		}
	}

	/** Démarre InitialDataSetupService avec l'intent que Routes.onAppLaunch a envoyé (sa tâche attend runAll()). */
	static void startInitialDataService() {
		Application application = RuntimeEnvironment.getApplication();
		// Consumes the next start-service intent recorded by the shadow application; a null result
		// fails with the message below.
		Intent start = shadowOf(application).getNextStartedService();
		assertNotNull("InitialDataSetupService n'a pas été démarré", start);
		// Calls startCommand with flags 0 and startId 1.
		Robolectric.buildService(InitialDataSetupService.class, start).create().startCommand(0, 1);
	}

	static void loadInitialData(String name) {
		setData(name);
		startInitialDataService();
		runAll();
	}

	/** Textes d'une vue de chaque ligne de la liste, comme l'adaptateur les affiche. */
	static List<String> rows(Activity activity, int listId, int textId) {
		ListView list = (ListView) activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		// Passing null as convertView builds a fresh row for every position, so rows that would be
		// off screen are read too.
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}
}
