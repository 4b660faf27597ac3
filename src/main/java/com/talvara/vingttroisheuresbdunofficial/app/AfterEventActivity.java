/*
 * Hosts the after-event screen. On a fresh start it lets Routes decide what to show. Its action
 * bar has two checkable filter items whose state is stored through PreferencesUtils. Toggling an
 * item saves the new value and then passes onFiltersChanged on to whichever fragment sits in
 * R.id.container, and that fragment must implement OnFiltersChangedListener for the change to
 * reach it.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.talvara.vingttroisheuresbdunofficial.app.browser.OnFiltersChangedListener;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

public class AfterEventActivity extends ActionBarActivity implements OnFiltersChangedListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after);

        // Routing runs only on a fresh start. After a configuration change the fragment manager
        // restores the existing fragment, so routing is skipped then.
        if (savedInstanceState == null) {
            Routes.whatDoIDoNow(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.comics_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Retrieve the filtering state and set actionbar items checked state
        menu.findItem(R.id.action_filter_empty).setChecked(PreferencesUtils.isEmptyAuthorsFiltered(this));
        menu.findItem(R.id.action_filter_turbomedia).setChecked(PreferencesUtils.isTurbomediaAuthorsFiltered(this));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case R.id.action_filter_empty:
            case R.id.action_filter_turbomedia:
                // Toggle checked value
                item.setChecked(!item.isChecked());
                // This value is read after the toggle, so it holds the new state. An item that was
                // checked becomes false and turns its filter off.
                boolean isFilterActive = item.isChecked();

                // Both filter ids share this branch, and only the matching preference is written.
                if (id == R.id.action_filter_empty) {
                    PreferencesUtils.setEmptyAuthorsFiltered(this, isFilterActive);
                }
                if (id == R.id.action_filter_turbomedia) {
                    PreferencesUtils.setTurbomediaAuthorsFiltered(this, isFilterActive);
                }

                // This runs after the preference is written, so the container fragment is notified
                // only once the new value is stored.
                onFiltersChanged();

                break;
            default:
                // Any other id goes to the default handling, and that call's return value becomes
                // the result.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onFiltersChanged() {
        // If the fragment in the container does not implement the listener, the cast fails. That
        // is logged rather than thrown, and the filter change then reaches no fragment.
        try {
            ((OnFiltersChangedListener) getSupportFragmentManager().findFragmentById(R.id.container)).onFiltersChanged();
        } catch (ClassCastException e) {
            Log.e(AfterEventActivity.class.getSimpleName(), "Fragment in R.id.container should implement OnFiltersChangedListener");
        }
    }
}
