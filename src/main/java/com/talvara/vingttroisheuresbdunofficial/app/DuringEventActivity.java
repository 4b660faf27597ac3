/*
 * Hosts the during-event screen with the activity_during layout, and only on a fresh start lets
 * Routes.whatDoIDoNow choose what to show.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class DuringEventActivity extends ActionBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_during);

        if (savedInstanceState == null) {
            Routes.whatDoIDoNow(this);
        }
    }

    public Context getContext() {
        return this;
    }
}
