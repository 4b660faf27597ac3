/*
 * Calls the subclass's getTheme off the UI thread. When it returns a value, the task writes that
 * value into the Session looked up by year and saves it with update. onPreExecute and
 * onPostExecute call the listener with no null check, so a listener has to be passed to the
 * constructor.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.fetchtheme;

import android.content.Context;
import android.os.AsyncTask;

import greendao.entity.Session;

/**
 * Takes the theme from getTheme(), given by the subclass, and stores it as the theme of the 2015
 * session. The result is whether a theme was stored. The start and the end are handed on to the
 * listener.
 */
public abstract class FetchThemeTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private FetchThemeProgressListener listener;

    public FetchThemeTask(Context context, FetchThemeProgressListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null when no theme could be had.
     */
    protected abstract String getTheme();

    @Override
    protected Boolean doInBackground(Void... params) {
        String theme = getTheme();
        if (theme == null) {
            // With no theme, the stored session is left untouched and the listener is told false.
            return false;
        }
        Session session = Session.byYear(getContext(), 2015);
        session.setTheme(theme);
        // Persists the changed session row through greenDAO's entity update.
        session.update();
        return true;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onPostExecute(success);
    }

    public interface FetchThemeProgressListener {
        void onPreExecute();

        void onPostExecute(boolean success);
    }
}
