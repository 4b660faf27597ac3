/*
 * Fragment listing the current event session's comics and switching between list, empty and
 * fetching views. onActivityCreated builds a ComicAdapter with filters read from preferences,
 * wires clicks and a retry button that restarts initial setup, then calls updateUI. While started
 * it is registered on EventBus for setup status events and, when setup isn't running, launches a
 * background diff whose completion refreshes the adapter. Every refresh is followed by updateUI,
 * and onFiltersChanged reloads with the current preference filters.
 */
package com.talvara.vingttroisheuresbdunofficial.app.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talvara.vingttroisheuresbdunofficial.app.InitialDataSetupService;
import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.VingtTroisHeuresBDApplication;
import com.talvara.vingttroisheuresbdunofficial.app.adapter.ComicAdapter;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataTask;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDiffDataFromDevServer;
import com.talvara.vingttroisheuresbdunofficial.app.reader.ComicActivity;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ComicsListFragment extends Fragment implements AdapterView.OnItemClickListener, OnFiltersChangedListener {

    @InjectView(R.id.comics_list)
    ListView comicsListView;

    @InjectView(R.id.comics_list_empty)
    View emptyList;


    @InjectView(R.id.try_again)
    View tryAgainButton;


    @InjectView(R.id.comics_list_fetching)
    View fetchingView;

    /**
     * Created in onActivityCreated; updateUI and the event handlers read it, so none of them may
     * run earlier.
     */
    private ComicAdapter comicAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comics_list, container, false);
        ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before updateUI, which calls comicAdapter.isEmpty().
        initComicAdapter();
        comicsListView.setAdapter(comicAdapter);
        comicsListView.setOnItemClickListener(this);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the service only if it is needed; the setup events it sends then drive
                // the UI.
                InitialDataSetupService.startIfNeeded(getContext());
            }
        });
        updateUI();
	}

    public void onEvent(InitialDataSetupService.SetupStatus event) {
        if(event.eventCode == InitialDataSetupService.SetupStatus.TASK_START) {
            // Lets an empty list switch to the fetching view as soon as setup begins.
            updateUI();
        }
        
        // Database is ready to be used.
        if(event.eventCode == InitialDataSetupService.SetupStatus.TASK_END) {
            // Refreshes on any TASK_END, whether or not setup succeeded, so a failure that leaves
            // no comics shows the empty view.
            getComicAdapter().refresh();
            updateUI();
        } 
    }
	

    @Override
    public void onStart() {
        super.onStart();
        // Register this class to wait for initial data setup event.
        EventBus.getDefault().register(this);

        // If the initial setup is still going, it will send an event when it's finished and the UI will be updated then.
        // Otherwise, let's make a diff in the background.
        if(!InitialDataSetupService.isRunning()) {
            GetAuthorsDiffDataFromDevServer.checkDiffIfNeeded(getContext(), new GetAuthorsDataTask.GetAuthorsProgressListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onProgressUpdate(GetAuthorsDataTask.ProgressStatus values) {
                }

                @Override
                public void onPostExecute(boolean success) {
                    // Runs whatever the outcome of the diff, reloading the adapter and then the
                    // visible view.
                    getComicAdapter().refresh();
                    updateUI();
                }
            });
        }

    }

    @Override
    public void onStop() {
        // Unregister registration.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }



    /**
     * Each filter is added only when its preference is on, so with both off the list handed to the
     * adapter is empty.
     */
    protected List<Short> getFilters() {
        List<Short> filters = new ArrayList<Short>();

        if(PreferencesUtils.isEmptyAuthorsFiltered(getContext()))
            filters.add(ComicsListFilter.TYPE_EMPTY_COMICS);
        if(PreferencesUtils.isTurbomediaAuthorsFiltered(getContext()))
            filters.add(ComicsListFilter.TYPE_INCOMPATIBLE_COMICS);

        return filters;
    }

    protected void initComicAdapter() {
        setComicAdapter(new ComicAdapter(getContext(), VingtTroisHeuresBDApplication.getCurrentEventSession(getContext()), getFilters()));
    }


    protected void updateUI() {
        // Hides all three views first, so exactly one of them ends up visible.
        comicsListView.setVisibility(View.GONE);
        emptyList.setVisibility(View.GONE);
        fetchingView.setVisibility(View.GONE);

        // An empty adapter while setup is running means data is still on its way, so the fetching
        // view wins over the empty message.
        if(comicAdapter.isEmpty()) {
            if(InitialDataSetupService.isRunning()) {
                fetchingView.setVisibility(View.VISIBLE);
            } else {
                emptyList.setVisibility(View.VISIBLE);
            }
        } else {
            comicsListView.setVisibility(View.VISIBLE);
            onDisplayComicsList();
        }

    }

    /**
     * Hook for subclasses, called each time the list becomes the visible view.
     */
    protected void onDisplayComicsList(){}

    public Context getContext(){
        return getActivity();
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent readComicIntent = new Intent(getContext(), ComicActivity.class);
        readComicIntent.putExtra("comicId", id);
        getContext().startActivity(readComicIntent);
	}

    public ComicAdapter getComicAdapter() {
        return comicAdapter;
    }

    public void setComicAdapter(ComicAdapter comicAdapter) {
        this.comicAdapter = comicAdapter;
    }

    @Override
    public void onFiltersChanged() {
        // Reload the list of comics.
        getComicAdapter().setEnabledFiltersIds(getFilters());
        getComicAdapter().refresh();
        updateUI();
    }
}
