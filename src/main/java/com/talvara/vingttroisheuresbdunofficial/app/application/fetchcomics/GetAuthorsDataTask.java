/*
 * Base AsyncTask holding a Context and an optional listener. Input is Session objects and the
 * result is a Boolean. Its three UI-thread callbacks do nothing but forward to the listener, and
 * each null check means a task can run with no listener at all. Each progress pair is wrapped in a
 * new ProgressStatus before it is handed on.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics;

import android.content.Context;
import android.os.AsyncTask;

import greendao.entity.Session;

/**
 * Base of the tasks that fetch authors data. Subclasses give doInBackground and report with
 * publishProgress(done, total); the start, each progress step and the end are handed on to the
 * listener, if there is one.
 */
public abstract class GetAuthorsDataTask extends AsyncTask<Session, Integer, Boolean> {

    private Context context;
    private GetAuthorsProgressListener listener;

    public GetAuthorsDataTask(Context context, GetAuthorsProgressListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    /**
     * values[0] is the progress, values[1] the max.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            // Each publishProgress call must pass at least two values, or values[1] fails;
            // publishProgress(3, 10) reaches the listener as progress 3 of max 10.
            listener.onProgressUpdate(new ProgressStatus(values[0], values[1]));
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            // The listener takes a primitive boolean, so success is unboxed here and
            // doInBackground must return a non-null Boolean.
            listener.onPostExecute(success);
        }
    }

    public interface GetAuthorsProgressListener {
        void onPreExecute();

        void onProgressUpdate(ProgressStatus progressStatus);

        void onPostExecute(boolean success);
    }

    /**
     * Mutable holder for one progress step; a fresh one is made for each update.
     */
    public static class ProgressStatus {
        public int progress;
        public int max;

        public ProgressStatus(int progress, int max) {
            this.progress = progress;
            this.max = max;
        }
    }
}
