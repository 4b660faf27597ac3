/*
 * Theme fetch task that, instead of fetching, blocks its thread for three seconds and then returns
 * the theme_2014 string resource; an interruption only prints the stack trace and still returns
 * it.
 */
package com.talvara.vingttroisheuresbdunofficial.app.application.fetchtheme;

import android.content.Context;

import com.talvara.vingttroisheuresbdunofficial.app.R;

public class FetchThemeTaskDebug extends FetchThemeTask {

    public FetchThemeTaskDebug(Context context, FetchThemeProgressListener callback) {
        super(context, callback);
    }

    @Override
    protected String getTheme() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return getContext().getString(R.string.theme_2014);
    }
}
