/*
 * Lists every participant of the current event session before the event, and tapping an item does
 * nothing. Each time the fragment starts, it asks GetAuthorsDiffDataFromDevServer to check for
 * updated author data if needed. When that finishes while the fragment is still attached, it
 * refreshes the adapter and the UI, and debug builds also show a toast.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.talvara.vingttroisheuresbdunofficial.app.adapter.ComicAdapter;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataTask;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDiffDataFromDevServer;
import com.talvara.vingttroisheuresbdunofficial.app.browser.ComicsListFragment;
import com.talvara.vingttroisheuresbdunofficial.app.util.DebugUtils;

import java.util.ArrayList;

public class BeforeEventParticipantsFragment extends ComicsListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_before_participants, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onStart() {
        // The check runs on every onStart, so returning to this page can trigger it again;
        // checkDiffIfNeeded decides whether any request is made.
        super.onStart();

        // Check if some update is available
        GetAuthorsDiffDataFromDevServer.checkDiffIfNeeded(getContext(), new GetAuthorsDataTask.GetAuthorsProgressListener() {
            @Override
            public void onPreExecute() {
                // pass
            }

            @Override
            public void onProgressUpdate(GetAuthorsDataTask.ProgressStatus progressStatus) {
                // pass
            }

            // success is not inspected, so the list is refreshed whether the fetch worked or not.
            @Override
            public void onPostExecute(boolean success) {
                // The activity may already be gone when this is reached
                if (getActivity() != null) {
                    if (DebugUtils.isDebugBuild()) {
                        Toast.makeText(getContext(), "Refreshed", Toast.LENGTH_SHORT).show();
                    }
                    getComicAdapter().refresh();
                    updateUI();
                }
            }
        });
    }

    /**
     * Overridden with an empty body so tapping a participant opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // no-op
    }

        /**
         * Replaces the base adapter setup with one built on the application's current event
         * session.
         */
        @Override
    protected void initComicAdapter() {
        // No filter is enabled, so every participant is listed.
        setComicAdapter(new ComicAdapter(getContext(), VingtTroisHeuresBDApplication.getCurrentEventSession(getContext()), new ArrayList<Short>()));
    }
}
