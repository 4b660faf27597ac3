/*
 * Asks whether the user wants to follow authors. A yes reveals a checkable author list, and
 * proceeding marks each checked author as followed in the database before handing navigation to
 * Routes. Visibility of the list and its spinner tracks the initial data setup. onStart derives a
 * state from stored data and the running service, then registers on the EventBus so onEvent can
 * update the state as setup events arrive; onStop unregisters. Views are bound in onCreateView, so
 * the adapter and item listener can only be installed afterwards, in onActivityCreated.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.talvara.vingttroisheuresbdunofficial.app.InitialDataSetupService;
import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.VingtTroisHeuresBDApplication;
import com.talvara.vingttroisheuresbdunofficial.app.adapter.AuthorAdapter;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

import greendao.entity.User;

/**
 * Fields are package-visible so the view injector in the same package can assign them.
 */
public class FollowAuthorsFragment extends Fragment {

    @InjectView(R.id.yes)
    Button yesButton;

    @InjectView(R.id.no)
    Button noButton;

    @InjectView(R.id.block_yes)
    ViewGroup yesBlock;

    @InjectView(R.id.block_select)
    ViewGroup selectBlock;

    @InjectView(R.id.loading_authors_list)
    ProgressBar authorsListProgressBar;

    @InjectView(R.id.authors_list)
    ListView authorsList;

    @InjectView(R.id.skip)
    View skipButton;

    @InjectView(R.id.proceed)
    View proceedButton;

    public FollowAuthorsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_follow_authors, container, false);
        ButterKnife.inject(this, view);

        // Both start hidden. Yes reveals the select block, and proceed only appears once at least
        // one author is checked.
        selectBlock.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is written as soon as the activity exists, so the prompt counts as shown even
        // if the user leaves without answering.
        PreferencesUtils.setHasBeenToldAboutFollowing(getContext(), true);


        // Every later getAdapter call casts this adapter, so it must be set before any click or
        // setup event is handled.
        authorsList.setAdapter(new AuthorAdapter(getContext(),
                VingtTroisHeuresBDApplication.getCurrentEventSession(getContext())));
        authorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                // toggleCheckItem returns true when the toggle leaves no author checked, and
                // exactly one of skip or proceed is then shown. For example, checking a first
                // author gives false, which hides skip and shows proceed; unchecking it gives true
                // and restores skip.
                boolean noAuthorSelectedAnymore = getAdapter().toggleCheckItem(i);
                // The rows are redrawn so the changed check state appears at once.
                getAdapter().notifyDataSetChanged();
                skipButton.setVisibility(noAuthorSelectedAnymore ? View.VISIBLE : View.GONE);
                proceedButton.setVisibility(noAuthorSelectedAnymore ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Returns the adapter installed in onActivityCreated; before that, getAdapter returns null.
     */
    public AuthorAdapter getAdapter() {
        return (AuthorAdapter) authorsList.getAdapter();
    }

    @OnClick(R.id.yes)
    public void onYesClicked() {
        // The yes button stays visible; only the no choice disappears while the author selection
        // opens.
        noButton.setVisibility(View.GONE);
        selectBlock.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.skip)
    public void onSkipClicked() {
        Routes.whatDoIDoNow((ActionBarActivity) getActivity());
    }

    @OnClick(R.id.no)
    public void onNoClicked() {
        Routes.whatDoIDoNow((ActionBarActivity) getActivity());
    }

    @OnClick(R.id.proceed)
    public void onProceedClicked() {
        // Each checked author is updated in the database individually. Proceed is only visible
        // when at least one author is checked.
        for (User user : getAdapter().getCheckedAuthors()) {
            user.setFollowing(true);
            Dao.getSession(getContext()).getUserDao().update(user);
        }

        Routes.whatDoIDoNow((ActionBarActivity) getActivity());
    }

    /**
     * TASK_START shows the spinner. TASK_END ends it, and the adapter is refreshed before the
     * list is shown only on success. Other codes are ignored.
     */
    public void onEvent(InitialDataSetupService.SetupStatus status) {
        if (status.eventCode == InitialDataSetupService.SetupStatus.TASK_START) {
            updateAuthorsListUIState(AUTHORS_LIST_UI_STATE_FETCHING);
        }

        if (status.eventCode == InitialDataSetupService.SetupStatus.TASK_END) {
            if (status.success) {
                getAdapter().refresh();
                updateAuthorsListUIState(AUTHORS_LIST_UI_STATE_AVAILABLE);
            } else {
                updateAuthorsListUIState(AUTHORS_LIST_UI_STATE_DEFAULT);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // DEFAULT covers the case where data is missing and no setup is running; the list is shown
        // anyway, possibly empty.
        short authorsListUIState = AUTHORS_LIST_UI_STATE_DEFAULT;
        if (Routes.isInitialDataSet(getContext())) {
            authorsListUIState = AUTHORS_LIST_UI_STATE_AVAILABLE;
        } else if (InitialDataSetupService.isRunning()) {
            authorsListUIState = AUTHORS_LIST_UI_STATE_FETCHING;
        }
        updateAuthorsListUIState(authorsListUIState);

        // Registration comes after the state is applied, so any event received later overrides the
        // state computed here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * DEFAULT and AVAILABLE render the same; they differ only in which condition selected them.
     */
    private static final short AUTHORS_LIST_UI_STATE_DEFAULT = 0;
    private static final short AUTHORS_LIST_UI_STATE_FETCHING = 1;
    private static final short AUTHORS_LIST_UI_STATE_AVAILABLE = 2;

    private void updateAuthorsListUIState(short authorsListStatus) {
        // Both views are hidden first so each state shows exactly one of them; a value outside the
        // three constants leaves both hidden.
        authorsList.setVisibility(View.GONE);
        authorsListProgressBar.setVisibility(View.GONE);

        switch(authorsListStatus) {
            case AUTHORS_LIST_UI_STATE_DEFAULT:
                authorsList.setVisibility(View.VISIBLE);
                break;
            case AUTHORS_LIST_UI_STATE_FETCHING:
                authorsListProgressBar.setVisibility(View.VISIBLE);
                break;
            case AUTHORS_LIST_UI_STATE_AVAILABLE:
                authorsList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    public Context getContext() {
        return getActivity();
    }

}
