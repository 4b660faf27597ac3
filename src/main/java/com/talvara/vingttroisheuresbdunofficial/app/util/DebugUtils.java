/*
 * Debugging helpers that are not tied to each other: a build flag and a fake-data flag that both
 * return false, a factory for a task that fetches author data from a dev server, a reset of four
 * preference flags, and two jumps in time. Each jump computes a millisecond offset from the event
 * calendars in Routes, keeps it in the static field, saves it through PreferencesUtils and then
 * has Alarm update its status.
 */
package com.talvara.vingttroisheuresbdunofficial.app.util;

import android.content.Context;

import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataFromDevServer;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataTask;
import com.talvara.vingttroisheuresbdunofficial.app.application.polling.Alarm;

public class DebugUtils {

    /**
     * Offset in milliseconds, overwritten by both jump methods and saved to preferences under the
     * same value.
     */
    public static long debugTimeAdvanceMs = 0;

    public static boolean isDebugBuild() {
        return false;
    }

    public static GetAuthorsDataTask getGetAuthorsDataTask(Context context, GetAuthorsDataTask.GetAuthorsProgressListener callback) {
        return new GetAuthorsDataFromDevServer(context, callback);
    }

    /**
     * Sets the four flags back to their declared defaults, each of which is false.
     */
    public static void debugResetRoutesToInitialState(Context context) {
        PreferencesUtils.setHasChosenIfParticipant(context, PreferencesUtils.PREFS_HAS_CHOSEN_IF_PARTICIPANT_DEFAULT);
        PreferencesUtils.setHasBeenToldAboutFollowing(context, PreferencesUtils.PREFS_HAS_BEEN_TOLD_ABOUT_FOLLOWING_DEFAULT);
        PreferencesUtils.setIsParticipant(context, PreferencesUtils.PREFS_IS_PARTICIPANT_DEFAULT);
        PreferencesUtils.setHasSeenTutorial(context, PreferencesUtils.PREFS_HAS_SEEN_TUTORIAL_DEFAULT);
    }

    public static void debugJumpToEventStart(Context context) {
        debugTimeAdvanceMs = 0;
        // The offset is event start minus the current French-calendar time minus 3,000 ms; with
        // the start 60,000 ms away, that gives 57,000.
        debugTimeAdvanceMs = Routes.getEventStartCalendar().getTimeInMillis() - Routes.getFrenchCalendar().getTimeInMillis() - 3 * 1000;
        PreferencesUtils.setDebugAdvanceTime(context, debugTimeAdvanceMs);
        // Called only after the new offset has been saved.
        Alarm.updateAlarmStatus(context);
    }

    public static void debugJumpToEventEnd(Context context) {
        debugTimeAdvanceMs = 0;
        // The same calculation against event end, with an 11,000 ms margin instead of 3,000.
        debugTimeAdvanceMs = Routes.getEventEndCalendar().getTimeInMillis() - Routes.getFrenchCalendar().getTimeInMillis() - 11 * 1000;
        PreferencesUtils.setDebugAdvanceTime(context, debugTimeAdvanceMs);
        Alarm.updateAlarmStatus(context);
    }

    public static boolean useFakeRemoteData() {
        return false;
    }

    /** @return the debug polling frequency, in milliseconds. */
    public static long getDebugPollingFrequency() {
        // 30 × 1000 = 30,000 ms, which is 30 seconds.
        return 30 * 1000;
    }
}
