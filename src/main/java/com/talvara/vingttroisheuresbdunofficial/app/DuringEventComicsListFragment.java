/*
 * Comics list for the during-event screen with its own layout. It reloads its adapter and UI
 * whenever a DuringEventHomeFragment.DiffFinishedEvent reaches onEvent.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.talvara.vingttroisheuresbdunofficial.app.browser.ComicsListFragment;

public class DuringEventComicsListFragment extends ComicsListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_during_comic_list, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    /**
     * Runs only when this instance is registered with the bus that posts the event. The adapter
     * reloads its data before updateUI redraws.
     */
    public void onEvent(DuringEventHomeFragment.DiffFinishedEvent event) {
        getComicAdapter().refresh();
        updateUI();
    }
}
