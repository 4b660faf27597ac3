/*
 * Loads the initial data for the current event session as a started service. It runs the task
 * supplied by DebugUtils.getGetAuthorsDataTask, with this service as its progress listener. The
 * callbacks set and clear a static isRunning flag and post SetupStatus events at start and end,
 * the end event carrying the result. The service then stops itself. startIfNeeded starts it only
 * while Routes reports the initial data as unset and no task runs.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataTask;
import com.talvara.vingttroisheuresbdunofficial.app.util.DebugUtils;

import de.greenrobot.event.EventBus;

public class InitialDataSetupService extends Service implements GetAuthorsDataTask.GetAuthorsProgressListener {

	private static boolean isRunning = false;

	public static boolean isRunning(){
		return isRunning;
	}

	public static void startIfNeeded(Context context){
		if(isNeeded(context)) {
			context.startService(new Intent(context, InitialDataSetupService.class));
		}
	}

	public static boolean isNeeded(Context context){
		// Both conditions must hold, so the service is not started again once the data is set or
		// while a load is in progress.
		return !Routes.isInitialDataSet(context) && !isRunning();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command launches the task only when none runs, so a sticky restart launches it
		// again; later starts while it runs are ignored.
		if (!isRunning) {
			DebugUtils.getGetAuthorsDataTask(this, this)
                    .execute(VingtTroisHeuresBDApplication.getCurrentEventSession(this));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onPreExecute() {
		isRunning = true;
		EventBus.getDefault().post(new SetupStatus(SetupStatus.TASK_START));
	}

	@Override
	public void onProgressUpdate(GetAuthorsDataTask.ProgressStatus progressStatus) {
	}

	@Override
	public void onPostExecute(boolean result) {
		isRunning = false;
		EventBus.getDefault().post(new SetupStatus(SetupStatus.TASK_END, result));
		stopSelf();
	}

	public static class SetupStatus {
		public static final short TASK_START = 1;
		public static final short TASK_END   = 2;

		/**
		 * TASK_START or TASK_END; success is filled in only by the two-argument constructor used
		 * at TASK_END.
		 */
		public short eventCode;
		public boolean success;

		public SetupStatus(short code) {
			eventCode = code;
		}

		public SetupStatus(short code, boolean success) {
			this.eventCode = code;
			this.success = success;
		}
	}
}
