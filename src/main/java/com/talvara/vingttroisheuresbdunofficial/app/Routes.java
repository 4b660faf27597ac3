/*
 * Routes the app by comparing the current Paris time with a fixed 2015 event window. It picks the
 * phase screen to show, the polling status and interval that apply, and what runs at launch and
 * boot. Each time test builds fresh calendars through getFrenchCalendar, so each call reads the
 * clock again. The event bounds shift by DebugUtils.debugTimeAdvanceMs, which onAppLaunch loads
 * from preferences. The remaining helpers pass first-run flags through from PreferencesUtils.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.talvara.vingttroisheuresbdunofficial.app.application.polling.Alarm;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.prehome.InitQuestionsFragment;
import com.talvara.vingttroisheuresbdunofficial.app.util.DebugUtils;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

import greendao.entity.DaoSession;
import greendao.entity.Session;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.TimeZone;

public class Routes {
	/**
	 * Status codes follow the order of the periods they cover. getPollingRequiredStatus returns
	 * one of them, and getPollingFrequencyInMsByType turns it into an interval, except NOT_STARTED
	 * and STOPPED, which have none.
	 */
	public static final short POLLING_STATUS_NOT_STARTED = 0;
	public static final short POLLING_STATUS_SLOW_ASS = 1;
	public static final short POLLING_STATUS_REGULAR = 2;
	public static final short POLLING_STATUS_REACTIVE = 3;
	public static final short POLLING_STATUS_FAST_AND_FURIOUS = 4;
	public static final short POLLING_STATUS_STOPPED = 5;

	/**
	 * If the activity is not the one for the current phase, it starts that activity and finishes
	 * itself so it is not left below it. If it already is, it swaps a fresh phase fragment into
	 * R.id.container.
	 */
	public static void whatDoIDoNow(ActionBarActivity activity) {
		if (isBeforeTheEvent()) {
			if (!(activity instanceof BeforeEventActivity)) {
				activity.startActivity(new Intent(activity, BeforeEventActivity.class));
				activity.finish();
			} else {
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new BeforeEventFragment()).commit();
			}
		} else if (isDuringTheEvent()) {
			if (!(activity instanceof DuringEventActivity)) {
				activity.startActivity(new Intent(activity, DuringEventActivity.class));
				activity.finish();
			} else {
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new DuringEventFragment()).commit();
			}
		} else if (isAfterTheEvent()) {
			if (!(activity instanceof AfterEventActivity)) {
				activity.startActivity(new Intent(activity, AfterEventActivity.class));
				activity.finish();
			} else {
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new AfterEventFragment()).commit();
			}
		} else {
			// Reached only when none of the three tests holds at the moment it runs, and only
			// debug builds show anything.
			if (DebugUtils.isDebugBuild())
				Toast.makeText(activity, "I don't known what to do with myself!", Toast.LENGTH_SHORT).show();
		}
	}

	public static void tellAboutGridIfNeeded(Context context) {
		// The flag is set before the toast, so the notice appears at most once while the
		// preference holds.
		if (!PreferencesUtils.hasBeenToldAboutGrid(context)) {
			PreferencesUtils.setHasBeenToldAboutGrid(context, true);
			Toast.makeText(context, context.getString(R.string.toast_new_feature_grid), Toast.LENGTH_LONG).show();
		}
	}

	public static void tetest(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * @return true si une redirection vers InitQuestionsFragment a été faite
	 */
	public static boolean redirectToRightFragmentIfNeeded(ActionBarActivity activity, Class<?> fragmentClassNeeded) {
		boolean hasRedirected = false;
		Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// An empty container or one holding any other fragment type triggers the redirect. commit
		// only schedules the replacement, so the old fragment is still found right after this
		// returns.
		if (currentFragment == null || !(currentFragment instanceof InitQuestionsFragment)) {
			hasRedirected = true;
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new InitQuestionsFragment()).commit();
		}

		return hasRedirected;
	}

	public static boolean isInitialDataSet(Context context) {
		long usersCount = Dao.getSession(context).getUserDao().count();
		return usersCount != 0;
	}

	public static boolean hasSeenTheme(Context context) {
		return PreferencesUtils.hasSeenTheme(context);
	}

	public static boolean hasSeenTutorial(Context context) {
		return PreferencesUtils.hasSeenTutorial(context);
	}

	public static boolean isParticipant(Context context) {
		return PreferencesUtils.isParticipant(context);
	}

	public static boolean hasBeenToldAboutFollowing(Context context) {
		return PreferencesUtils.hasBeenToldAboutFollowing(context);
	}

	public static boolean hasChosenIfParticipant(Context context) {
		return PreferencesUtils.hasChosenIfParticipant(context);
	}

	public static boolean isBeforeTheEvent() {
		return getFrenchCalendar().before(getEventStartCalendar());
	}

	public static boolean isAfterTheEvent() {
		return getFrenchCalendar().after(getEventEndCalendar());
	}

	/**
	 * Both comparisons are strict, so the exact start and end instants both count as during the
	 * event.
	 */
	public static boolean isDuringTheEvent() {
		return !isBeforeTheEvent() && !isAfterTheEvent();
	}

	public static void onPhoneBoot(Context context) {
		Alarm.updateAlarmStatus(context);
	}

	public static void onAppLaunch(VingtTroisHeuresBDApplication application) {
		// Runs first so the database exists before any count or insert below.
		application.setupDatabase();
		DaoSession session = Dao.getSession(application);

		final int[] ANNEES = { 2008, 2009, 2010, 2011, 2012, 2013, 2014, 2015 };
		// Seeds one Session row per year from 2008 to 2015 only when the table is empty, so later
		// launches add no duplicates.
		if (session.getSessionDao().count() == 0) {
			for (int yearToAppend : ANNEES) {
				Session dbSession = new Session();
				dbSession.setYear(yearToAppend);
				session.getSessionDao().insert(dbSession);
			}
		}

		// Set here so the event calendars computed after this point use the stored debug advance.
		DebugUtils.debugTimeAdvanceMs = PreferencesUtils.getDebugAdvanceTime(application);

		// Session courante : année 2015
		application.setCurrentEventSession(Session.byYear(application, 2015));

		InitialDataSetupService.startIfNeeded(application);

		Alarm.updateAlarmStatus(application);
	}

	public static boolean theEventHasJustStarted() {
		// True only in the event's first minute. At 13:00:30 the difference is 30 000 ms, under 60
		// 000, so it returns true; at 13:01:00 it returns false.
		return isDuringTheEvent() && getFrenchCalendar().getTimeInMillis() - getEventStartCalendar().getTimeInMillis() < 60 * 1000L;
	}

	/**
	 * The first matching bound wins, so the bounds must stay in ascending order. Until 18 March
	 * 13:00 polling has not started. It is slow until 27 March and regular until the event start.
	 * It is fast during the event, reactive until 30 March, and slow again until 8 April; after
	 * that it is stopped. Only the event start and end are shifted by the debug advance.
	 */
	public static short getPollingRequiredStatus() {
		Calendar now = getFrenchCalendar();

		Calendar pollingStart = getPollingStartCalendar();
		Calendar slowPollingEnd = getFrenchCalendar();
		slowPollingEnd.set(2015, Calendar.MARCH, 27, 13, 0, 0);
		Calendar regularPolling = getEventStartCalendar();
		Calendar fastPolling = getEventEndCalendar();
		Calendar reactivePollingEnd = getFrenchCalendar();
		reactivePollingEnd.set(2015, Calendar.MARCH, 30, 13, 0, 0);
		Calendar stopPolling = getFrenchCalendar();
		stopPolling.set(2015, Calendar.APRIL, 8, 13, 0, 0);

		// Each bound closes the status named just before it: regularPolling holds the event start
		// and fastPolling the event end. With no advance, take 28 March 20:00. That time is past
		// 18 and 27 March, not before the start, and before the end on 29 March 13:00, so the
		// result is FAST_AND_FURIOUS.
		short code =
				now.before(pollingStart) ? POLLING_STATUS_NOT_STARTED :
						now.before(slowPollingEnd) ? POLLING_STATUS_SLOW_ASS :
								now.before(regularPolling) ? POLLING_STATUS_REGULAR :
										now.before(fastPolling) ? POLLING_STATUS_FAST_AND_FURIOUS :
												now.before(reactivePollingEnd) ? POLLING_STATUS_REACTIVE :
														now.before(stopPolling) ? POLLING_STATUS_SLOW_ASS :
																POLLING_STATUS_STOPPED;
		return code;
	}


	public static Calendar getPollingStartCalendar() {
		Calendar polling = getFrenchCalendar();
		polling.set(2015, Calendar.MARCH, 18, 13, 0, 0);

		return polling;
	}

	public static long getPollingFrequencyInMsByType(short frequencyType) {
		long frequencyInMs;
		// Debug builds skip the type check, so even NOT_STARTED and STOPPED get the debug interval
		// instead of an exception.
		if (DebugUtils.isDebugBuild()) {
			frequencyInMs = DebugUtils.getDebugPollingFrequency();
		} else {
			// Release intervals are 120 000 ms, 600 000 ms, 3 600 000 ms and 86 400 000 ms. The
			// two statuses without polling, and any unknown code, throw.
			switch (frequencyType) {
				case POLLING_STATUS_FAST_AND_FURIOUS:
					frequencyInMs = 2 * 60 * 1000L; // 2 minutes
					break;
				case POLLING_STATUS_REACTIVE:
					frequencyInMs = 10 * 60 * 1000L; // 10 minutes
					break;
				case POLLING_STATUS_REGULAR:
					frequencyInMs = AlarmManager.INTERVAL_HOUR; // 1 heure
					break;
				case POLLING_STATUS_SLOW_ASS:
					frequencyInMs = AlarmManager.INTERVAL_DAY; // 1 jour
					break;
				case POLLING_STATUS_NOT_STARTED:
				case POLLING_STATUS_STOPPED:
				default:
					throw new InvalidParameterException("frequencyType has invalid value");
			}
		}
		return frequencyInMs;
	}

	public static Calendar getFrenchCalendar() {
		// Each call returns a new calendar at the current instant, so callers can set or shift it
		// without affecting other callers.
		return Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
	}

	/**
	 * This is 28 March 13:00 Paris time. Subtracting the debug
	 * advance makes the event seem earlier: an advance of 3 600 000 ms moves the start to 12:00.
	 */
	public static Calendar getEventStartCalendar() {
		Calendar event = getFrenchCalendar();
		short theYear = 2015;
		short theMonthNumberJavaStyle = Calendar.MARCH;
		short theHourOfTheDay = 13;
		event.set(theYear, theMonthNumberJavaStyle, 28, theHourOfTheDay, 0, 0);
		event.add(Calendar.MILLISECOND, 0 - (int) DebugUtils.debugTimeAdvanceMs);
		return event;
	}

	/**
	 * The end is 29 March 13:00 Paris time, 24 hours after the start. It moves by the same debug
	 * advance, so the event keeps its length.
	 */
	public static Calendar getEventEndCalendar() {
		Calendar event = getFrenchCalendar();
		short theYear = 2015;
		short theMonthNumberJavaStyle = Calendar.MARCH;
		short theHourOfTheDay = 13;
		event.set(theYear, theMonthNumberJavaStyle, 29, theHourOfTheDay, 0, 0);
		event.add(Calendar.MILLISECOND, 0 - (int) DebugUtils.debugTimeAdvanceMs);
		return event;
	}
}
