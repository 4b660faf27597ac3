/*
 * Lets the user pick their own entry from the author list. Tapping an author marks that user as me
 * in the database, records in preferences that a participant choice was made, then calls proceed
 * to hand navigation to Routes. The search field re-filters the adapter after each edit. The list
 * and spinner follow the initial data setup through onStart and the EventBus. Subclasses reuse the
 * layout by calling super.onCreateView and then adjusting it through the view getters. They also
 * override onItemClick and proceed.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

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
 * Implementing the listener lets the fragment register itself on the list, and lets subclasses
 * replace the tap behaviour by overriding onItemClick.
 */
public class PickAuthorFragment extends Fragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.search_author)
    EditText searchAuthor;

    @InjectView(R.id.bottom_bar)
    ViewGroup bottomBar;

    @InjectView(R.id.loading_authors_list)
    ProgressBar authorsListProgressBar;

    @InjectView(R.id.authors_list)
    ListView authorsList;

    @InjectView(R.id.skip)
    View skipButton;

    @InjectView(R.id.proceed)
    View proceedButton;

    @InjectView(R.id.select_label)
    TextView selectLabel;

    public PickAuthorFragment() {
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
        View view = inflater.inflate(R.layout.fragment_pick_author, container, false);
        ButterKnife.inject(this, view);

        // The bottom bar holding skip and proceed is hidden because a single tap completes this
        // screen; a subclass can show it again after calling this method.
        bottomBar.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);

        // The label is set in code, so a subclass can overwrite it after super.onCreateView
        // returns.
        selectLabel.setText(R.string.pick_auhor_label);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        authorsList.setAdapter(new AuthorAdapter(getContext(),
                VingtTroisHeuresBDApplication.getCurrentEventSession(getContext())));
        authorsList.setOnItemClickListener(this);
        // Only afterTextChanged acts. It passes the whole current text to the adapter's filter, so
        // typing "ab" filters first by "a", then by "ab".
        searchAuthor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable sequence) {
                getAdapter().getFilter().filter(sequence);
            }
        });

    }

    /**
     * Casts the adapter set in onActivityCreated; callers before that point get null.
     */
    public AuthorAdapter getAdapter() {
        return (AuthorAdapter) authorsList.getAdapter();
    }

    public void onEvent(InitialDataSetupService.SetupStatus status) {
        // TASK_START shows the spinner. TASK_END ends it, and the adapter is refreshed before the
        // list is shown only on success.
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

        // Events posted while stopped are missed, so the state is rebuilt from stored data and the
        // service status before registering. An adapter built before the data came is reloaded.
        short authorsListUIState = AUTHORS_LIST_UI_STATE_DEFAULT;
        if (Routes.isInitialDataSet(getContext())) {
            if (getAdapter().isEmpty()) getAdapter().refresh();
            authorsListUIState = AUTHORS_LIST_UI_STATE_AVAILABLE;
        } else if (InitialDataSetupService.isRunning()) {
            authorsListUIState = AUTHORS_LIST_UI_STATE_FETCHING;
        }
        updateAuthorsListUIState(authorsListUIState);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    private static final short AUTHORS_LIST_UI_STATE_DEFAULT = 0;
    private static final short AUTHORS_LIST_UI_STATE_FETCHING = 1;
    private static final short AUTHORS_LIST_UI_STATE_AVAILABLE = 2;

    /**
     * Hides both views and then shows the one matching the state; an unknown value leaves both
     * hidden.
     */
    private void updateAuthorsListUIState(short authorsListStatus) {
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The tapped user is flagged and written to the database before the preferences are set
        // and navigation starts.
        User user = ((AuthorAdapter) (authorsList.getAdapter())).getItem(position);
        user.setIsMe(true);
        Dao.getSession(getContext()).getUserDao().update(user);

        // Choosing an author here also records the user as a participant, so the choice and the
        // role are set together.
        PreferencesUtils.setHasChosenIfParticipant(getContext(), true);
        PreferencesUtils.setIsParticipant(getContext(), true);
        proceed();
    }

    /**
     * Protected so that SelectFollowingAuthorsFragment can save followed authors before routing
     * on.
     */
    protected void proceed() {
        Routes.whatDoIDoNow((ActionBarActivity) getActivity());
    }

    /**
     * Returns the host activity, which is null while the fragment is detached.
     */
    public Context getContext() {
        return getActivity();
    }

    /**
     * These getters give subclasses access to the shared views after super.onCreateView has bound
     * them.
     */
    public ViewGroup getBottomBar() {
        return bottomBar;
    }

    public View getSkipButton() {
        return skipButton;
    }

    public View getProceedButton() {
        return proceedButton;
    }

    public TextView getSelectLabel() {
        return selectLabel;
    }
}
