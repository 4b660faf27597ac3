/*
 * Checks the polling alarm and what it starts: the repeat interval for each phase of the event
 * calendar, re-arming after boot, the polling log with its minimum spacing, the GetDiffService run
 * that adds pages, notifies and logs a summary, and the debug list of logs. Alarms are read from
 * the Robolectric shadow of the application's AlarmManager, and each step sets the fake clock
 * first, because Alarm.updateAlarmStatus and the diff work from the current time. reset clears the
 * clock and the backend stub's data file, which the diff test replaces with a temporary file.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvara.vingttroisheuresbdunofficial.app.DebugPollingListFragment;
import com.talvara.vingttroisheuresbdunofficial.app.GetDiffService;
import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.VingtTroisHeuresBDApplication;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataFromDevServer;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;
import com.talvara.vingttroisheuresbdunofficial.host.FakeClock;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import greendao.entity.DaoSession;
import greendao.entity.Notification;
import greendao.entity.PollingLog;
import greendao.entity.UserDao;
import stubs.BackendStub;

/** J11 : l'alarme de scrutation, le redémarrage, le diff lancé par l'alarme ; J12 : la liste des journaux. */
@RunWith(ClockTestRunner.class)
public class PollingTest {
	/**
	 * One minute in milliseconds; intervals are compared as multiples of it.
	 */
	private static final long MINUTE = 60 * 1000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final VingtTroisHeuresBDApplication app = (VingtTroisHeuresBDApplication) RuntimeEnvironment.getApplication();
	/**
	 * The same shadow serves every call in a test, so the scheduled alarms accumulate there unless
	 * updateAlarmStatus replaces or cancels them.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@After
	public void reset() throws Exception {
		FakeClock.set(null);
		BackendStub.shared().setDataFile(null);
	}

	/** Intervalle de l'alarme armée à l'heure de Paris donnée, null si aucune. */
	private Long intervalAt(String parisTime) {
		FakeClock.setParis(parisTime);
		Alarm.updateAlarmStatus(app);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertTrue(scheduled.size() <= 1);
		if (scheduled.isEmpty())
			return null;
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
		return scheduled.get(0).interval;
	}

	@Test
	public void armsAtEachStatusFrequencyAndCancelsOutsidePolling() {
		// The timetable traced: on the 18th nothing is armed at 12:59 and an alarm repeats daily
		// from 13:00; hourly from the 27th at 13:00; every 2 minutes from the 28th at 13:00; every
		// 10 minutes from the 29th; daily again on the 30th; nothing on April 8th.
		assertEquals((Long) (24 * 60 * MINUTE), intervalAt("2015-03-20 12:00"));
		assertNull(intervalAt("2015-03-18 12:59"));
		assertEquals((Long) (24 * 60 * MINUTE), intervalAt("2015-03-18 13:00"));
		assertEquals((Long) (60 * MINUTE), intervalAt("2015-03-27 13:00"));
		assertEquals((Long) (2 * MINUTE), intervalAt("2015-03-28 13:00"));
		assertEquals((Long) (10 * MINUTE), intervalAt("2015-03-29 13:00"));
		assertEquals((Long) (24 * 60 * MINUTE), intervalAt("2015-03-30 13:00"));
		assertNull(intervalAt("2015-04-08 13:00"));

		// Réarmée par onReceive : premier déclenchement un intervalle plus tard.
		FakeClock.setParis("2015-03-28 15:00");
		Alarm.updateAlarmStatus(app);
		long now = alarms.getScheduledAlarms().get(0).triggerAtTime;
		// Passing true, as on re-arming, moves the first trigger one interval later: at 15:00 on
		// the 28th that interval is 2 minutes, so the gap must be at least 2 minutes and under 3.
		Alarm.updateAlarmStatus(app, true);
		long later = alarms.getScheduledAlarms().get(0).triggerAtTime;
		assertTrue(later - now >= 2 * MINUTE && later - now < 3 * MINUTE);
	}

	@Test
	public void bootReArmsTheAlarm() {
		FakeClock.setParis("2015-03-28 15:00");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the boot broadcast, which must arm the 2-minute alarm of that time.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2 * MINUTE, alarms.getScheduledAlarms().get(0).interval);
	}

	/** Déclenche l'alarme armée à cet instant ; renvoie le journal qu'elle a écrit. */
	private String fireAlarmAt(long millis) {
		FakeClock.set(millis);
		Alarm.updateAlarmStatus(app);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		List<PollingLog> logs = app.getDaoSession().getPollingLogDao().loadAll();
		return logs.get(logs.size() - 1).getLog();
	}

	@Test
	public void alarmLogsStartsTheDiffAndSkipsATooRecentOne() {
		FakeClock.setParis("2015-03-28 15:00");
		long start = Routes.getFrenchCalendar().getTimeInMillis();
		// Started services are cleared so that the next getNextStartedService sees only what this
		// alarm started.
		shadowOf(app).clearStartedServices();

		assertTrue(fireAlarmAt(start).contains("attempting to start service"));
		assertEquals(GetDiffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// 59 seconds after the first run, the log records that the last polling is too recent, no
		// service is started, and the log is still written, which makes 2 logs.
		assertTrue(fireAlarmAt(start + MINUTE - 1000).contains("isLastPollingTooRecent is true"));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(2, app.getDaoSession().getPollingLogDao().count());

		// Exactly one minute after the first run, the polling is no longer too recent and the diff
		// service starts again.
		fireAlarmAt(start + MINUTE);
		assertEquals(GetDiffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Lance GetDiffService comme le système et attend la fin de sa tâche. */
	private void runDiffService() throws InterruptedException {
		// The service is created and started the way the system does it, then the test waits up to
		// 200 × 50 ms = 10 s, idling the main looper on each pass so the results the task posts
		// there can run.
		Robolectric.buildService(GetDiffService.class, new Intent(app, GetDiffService.class)).create().startCommand(0, 1);
		for (int i = 0; i < 200 && GetDiffService.isRunning(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(GetDiffService.isRunning());
	}

	@Test
	public void diffAddsPagesNotifiesGrownAuthorAndLogsSummary() throws Exception {
		FakeClock.setParis("2015-03-28 15:00");
		// The first load of the default data is waited on for at most 10 seconds, and the page
		// count is taken before the data changes.
		new GetAuthorsDataFromDevServer(app, null).execute(app.getCurrentEventSession()).get(10, TimeUnit.SECONDS);
		DaoSession dao = app.getDaoSession();
		long pages = dao.getPageDao().count();

		// Zoe Leroy (1) gagne sa page 3, Nina Garnier (7) arrive avec une page.
		Gson gson = new Gson();
		// The current backend JSON is edited in place: author 0 (Zoe Leroy) gains page 3 with a
		// later modified time, and a new author with id 7 arrives with one page. The result goes
		// to a temporary file that becomes the stub's data.
		JsonObject data = gson.fromJson(new String(Files.readAllBytes(BackendStub.shared().getDataFile().toPath()), StandardCharsets.UTF_8), JsonObject.class);
		JsonObject zoe = data.getAsJsonArray("authors").get(0).getAsJsonObject();
		zoe.addProperty("done_pages", 3);
		zoe.addProperty("modified", 1427620000);
		zoe.getAsJsonArray("pages").add(gson.fromJson("{number: 3, file: 'p3.png', upload_date: 1427620000}", JsonObject.class));
		data.getAsJsonArray("authors").add(gson.fromJson("{id: 7, name: 'Nina Garnier', achievement: 'none', is_turbomedia: false,"
				+ " done_pages: 1, goal_pages: 24, created: 1427620000, pages: [{number: 1, file: 'p2.png', upload_date: 1427620000}]}", JsonObject.class));
		File changed = folder.newFile("backend.json");
		Files.write(changed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		BackendStub.shared().setDataFile(changed);

		runDiffService();

		// Two new pages; but only Zoe's page 3 gets a notification, since the new author's first
		// page is not notified.
		assertEquals(pages + 2, dao.getPageDao().count());
		assertEquals(1, dao.getUserDao().queryBuilder().where(UserDao.Properties.Name.eq("Nina Garnier")).count());
		List<Notification> notifications = dao.getNotificationDao().loadAll();
		assertEquals(1, notifications.size());
		assertEquals(1, notifications.get(0).getNotificationPageList().size());
		assertEquals("Zoe Leroy", notifications.get(0).getNotificationPageList().get(0).getPage().getComic().getAuthor().getName());
		assertEquals(3, notifications.get(0).getNotificationPageList().get(0).getPage().getNumber());
		// No alarm fired in this test, so the first polling log is the one the diff wrote.
		String log = dao.getPollingLogDao().loadAll().get(0).getLog();
		assertTrue(log, log.startsWith("Starting diff...\nDIFF SUMMARY (2 items):"));
		assertTrue(log, log.contains("Modified author Zoe Leroy:\n  1 new pages") && log.contains("Added author Nina Garnier:"));
	}

	@Test
	public void debugListShowsLogsAndRefreshesOnNewLogAndDiffEnd() throws Exception {
		FakeClock.setParis("2015-03-28 15:00");
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		DebugPollingListFragment fragment = new DebugPollingListFragment();
		// commitNow attaches the fragment at once, so its adapter exists and can be counted before
		// any log is written.
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertEquals(0, fragment.getListAdapter().getCount());

		fireAlarmAt(Routes.getFrenchCalendar().getTimeInMillis());
		ListAdapter list = fragment.getListAdapter();
		assertEquals(1, list.getCount());
		// The adapter is read again after each step rather than kept; the list holds one entry per
		// log, oldest first, so the diff's log is at index 1.
		assertTrue(((String) list.getItem(0)).endsWith("\nAlarm.onReceive() called\nattempting to start service..."));

		runDiffService();
		list = fragment.getListAdapter();
		assertEquals(2, list.getCount());
		assertTrue(((String) list.getItem(1)).endsWith("\nStarting diff..."));
		controller.destroy();
	}
}
