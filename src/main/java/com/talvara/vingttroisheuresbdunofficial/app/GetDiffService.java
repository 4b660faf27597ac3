/*
 * Runs a GetAuthorsDiffDataFromDevServer task for the current event session as a started service
 * and reports on it over the EventBus. The task calls back into the service as its progress
 * listener. onPreExecute sets the static isRunning flag and posts TASK_START; onPostExecute clears
 * the flag, posts TASK_END with the result and stops the service. The flag is shared by all
 * instances and lets startIfNeeded and onStartCommand skip a second task while one runs.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataTask;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDiffDataFromDevServer;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import de.greenrobot.event.EventBus;

public class GetDiffService extends Service implements GetAuthorsDataTask.GetAuthorsProgressListener {

	/**
	 * Static, so the static helpers can read it before any instance exists; only the task
	 * callbacks change it.
	 */
	private static boolean isRunning = false;

	public static boolean isRunning(){
		return isRunning;
	}

	public static void startIfNeeded(Context context){
		if(isNeeded(context)) {
			context.startService(new Intent(context, GetDiffService.class));
		} else {
			Log.d("dev", "GetDiffService not needed");
		}
	}

	/**
	 * Depends only on the running flag, not on the context.
	 */
	public static boolean isNeeded(Context context){
		return !isRunning();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command launches a task only when none runs, so a sticky restart launches it
		// again; repeated starts while it runs are ignored.
		if (!isRunning) {
		 	new GetAuthorsDiffDataFromDevServer(this, this)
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
		EventBus.getDefault().post(new DiffTaskStatus(DiffTaskStatus.TASK_START));
	}

	@Override
	public void onProgressUpdate(GetAuthorsDataTask.ProgressStatus progressStatus) {
	}

	@Override
	public void onPostExecute(boolean result) {
		isRunning = false;
		EventBus.getDefault().post(new DiffTaskStatus(DiffTaskStatus.TASK_END, result));
		stopSelf();
	}

	public static class DiffTaskStatus {
		public static final short TASK_START = 1;
		public static final short TASK_END = 2;

		/**
		 * TASK_START or TASK_END; success is set only by the two-argument constructor, used for
		 * TASK_END, and stays false otherwise.
		 */
		public short eventCode;
		public boolean success;

		public DiffTaskStatus(short code) {
			eventCode = code;
		}

		public DiffTaskStatus(short code, boolean success) {
			this.eventCode = code;
			this.success = success;
		}
	}
}
