/*
 * Checks that the participants list on BeforeEventActivity first shows the authors loaded from
 * state-a.json. After the queued diff against state-b.json runs, the list must show the changed
 * set. Backend data and the clock are static, so tearDown resets both.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J5 : la liste des participants (page 3 avant l'événement) se met à jour après son diff. */
@RunWith(ClockTestRunner.class)
public class BeforeEventParticipantsTest {
	private ActivityController<BeforeEventActivity> controller;

	@After
	public void tearDown() {
		controller.destroy();
		BackendTasks.setData(null);
		FakeClock.set(null);
	}

	@Test
	public void participantsListRefreshedAfterItsDiff() {
		BackendTasks.queueTasks();
		// Queuing comes before the initial load and before the activity exists, so the diff the
		// activity starts stays pending.
		BackendTasks.loadInitialData("state-a.json");
		BackendTasks.setData("state-b.json");
		// A date before the event, so BeforeEventActivity stays on its pre-event screens.
		FakeClock.setParis("2015-03-20 12:00");
		// Unlike the home test, whether the user is a participant is left unset; only the
		// questions and tutorial are marked as done.
		PreferencesUtils.setHasChosenIfParticipant(RuntimeEnvironment.getApplication(), true);
		PreferencesUtils.setHasSeenTutorial(RuntimeEnvironment.getApplication(), true);
		PreferencesUtils.setHasBeenToldAboutFollowing(RuntimeEnvironment.getApplication(), true);
		controller = Robolectric.buildActivity(BeforeEventActivity.class).setup();
		BeforeEventActivity activity = controller.get();
		// The list is read before runAll, so it must still match state-a.json exactly and in
		// order.
		assertEquals(Arrays.asList("Alice", "Bruno", "Dan"), BackendTasks.rows(activity, R.id.comics_list, R.id.author_name));

		BackendTasks.runAll();
		List<String> names = BackendTasks.rows(activity, R.id.comics_list, R.id.author_name);
		// containsAll ignores order. The indexOf check then proves Alice was replaced by Alicia
		// rather than kept alongside her.
		assertTrue(names.toString(), names.containsAll(Arrays.asList("Alicia", "Bruno", "Carl")));
		assertEquals(names.toString(), -1, names.indexOf("Alice"));
	}
}
