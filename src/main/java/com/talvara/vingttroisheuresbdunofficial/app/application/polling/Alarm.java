/*
 * Broadcast receiver driven by AlarmManager that polls for diffs and logs each wake-up. onReceive
 * holds a partial wake lock and skips the poll when the previous one is closer than half the
 * current polling interval. Otherwise it stores the poll time, starts GetDiffService and rearms
 * the alarm if the required polling status changed since the alarm's intent was built. Each call
 * writes a PollingLog row and posts an event for the debug list, while updateAlarmStatus arms or
 * cancels the repeating alarm according to the status Routes reports.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

import com.talvara.vingttroisheuresbdunofficial.app.DebugPollingListFragment;
import com.talvara.vingttroisheuresbdunofficial.app.GetDiffService;
import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.VingtTroisHeuresBDApplication;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import greendao.entity.PollingLog;

public class Alarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Acquire WakeLock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running until the log is stored; it is released only
        // at the end of onReceive.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        PollingLog pollingLog = new PollingLog();
        pollingLog.setDate(Routes.getFrenchCalendar().getTime());
        pollingLog.setSession(VingtTroisHeuresBDApplication.getCurrentEventSession(context));


        // Accumulates a trace of the branch taken; it is saved in the PollingLog whether or not a
        // poll happened.
        String log = "Alarm.onReceive() called";

        // Skip polling if the last one was too recent.
        if(!isLastPollingTooRecent(context)) {
            // Save the date.
            PreferencesUtils.setLastPollingDate(context, Routes.getFrenchCalendar().getTimeInMillis());
            Toast.makeText(context, "Alarm !!!!!!!!!!", Toast.LENGTH_SHORT).show();

            log += "\nattempting to start service...";

            GetDiffService.startIfNeeded(context);

            // We don't update the alarm if the latest polling frequency remains the same, to avoid multiplying alarms.
            short prevPollingFrequencyType = intent.getExtras().getShort("previousPollingFrequencyType");
            if(prevPollingFrequencyType !=  Routes.getPollingRequiredStatus()) {
                updateAlarmStatus(context, true);
            }
        } else {
            log += "\nisLastPollingTooRecent is true";
        }

        pollingLog.setLog(log);
        Dao.getSession(context).insert(pollingLog);
        EventBus.getDefault().post(new DebugPollingListFragment.UpdatedPollingLogsEvent());

        wl.release();
    }


    /**
     * @return true if we already saved a recent polling date, so we cancel a possible polling.
     */
    protected boolean isLastPollingTooRecent(Context context) {
        // With no saved date, polling is never too recent. NOT_STARTED and STOPPED are never too
        // recent either.
        Long lastPollingDate = PreferencesUtils.getLastPollingDate(context);
        if(lastPollingDate != null) {
            short currentPollingStatus = Routes.getPollingRequiredStatus();
            if( currentPollingStatus != Routes.POLLING_STATUS_NOT_STARTED && currentPollingStatus != Routes.POLLING_STATUS_STOPPED) {
                long currentDate = Routes.getFrenchCalendar().getTimeInMillis();
                long timeSinceLastPolling = currentDate - lastPollingDate;
                // Too recent means less than half the interval has passed: with an interval of
                // 600000 ms, a poll 240000 ms ago returns true and one 300000 ms ago returns
                // false.
                return timeSinceLastPolling < Routes.getPollingFrequencyInMsByType(currentPollingStatus) / 2l;

            }
        }
        return false;
    }

    public void setAlarm(Context context)
    {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Repeats every 600000 ms, that is ten minutes, starting now, whatever the polling status.
        am.setRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                600000L,
                getPollingPendingIntent(context)
        );

    }

    public void cancelAlarm(Context context)
    {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // A freshly built intent still cancels the armed alarm because extras do not take part in
        // PendingIntent matching.
        am.cancel(getPollingPendingIntent(context));
    }

    public static PendingIntent getPollingPendingIntent(Context applicationContext){
        Intent i = new Intent(applicationContext, Alarm.class);

        // Stored to avoid adding multiple alarms, see onReceive implem.
        i.putExtra("previousPollingFrequencyType", Routes.getPollingRequiredStatus());
        // Request code 0 and flags 0 map every call to the same PendingIntent for Alarm, so arming
        // again replaces the existing alarm rather than adding a second one.
        return PendingIntent.getBroadcast(applicationContext, 0, i, 0);
    }

    public static void updateAlarmStatus(Context context) {
        updateAlarmStatus(context, false);
    }

    /**
     * Arms the repeating alarm at the frequency of the required polling status, or cancels it
     * while polling has not started or has stopped.
     */
    public static void updateAlarmStatus(Context context, boolean startInOneInterval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        short status = Routes.getPollingRequiredStatus();
        if (status == Routes.POLLING_STATUS_NOT_STARTED || status == Routes.POLLING_STATUS_STOPPED) {
            am.cancel(getPollingPendingIntent(context));
        } else {
            long frequency = Routes.getPollingFrequencyInMsByType(status);
            // With startInOneInterval the first trigger waits one full interval; otherwise it
            // fires right away.
            long firstTrigger = System.currentTimeMillis() + (startInOneInterval ? frequency : 0);
            am.setRepeating(AlarmManager.RTC_WAKEUP, firstTrigger, frequency, getPollingPendingIntent(context));
        }
    }

}
