/*
 * Reuses the author picker to choose authors to follow. The bottom bar is shown, and a tap toggles
 * a check instead of picking oneself. Proceed marks every checked author as followed before
 * navigating, while skip navigates without saving anything.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.OnClick;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;

import greendao.entity.User;

public class SelectFollowingAuthorsFragment extends PickAuthorFragment {

    public SelectFollowingAuthorsFragment() {
        // Required empty public constructor
    }

    @OnClick(R.id.skip)
    public void onSkipClicked() {
        Routes.whatDoIDoNow((ActionBarActivity) getActivity());
    }

    @OnClick(R.id.proceed)
    public void onProceedClicked() {
        proceed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The bottom bar is shown again after the parent hid it. Proceed stays hidden until a
        // first author is checked.
        getBottomBar().setVisibility(View.VISIBLE);
        getProceedButton().setVisibility(View.GONE);
        // This overwrites the label the parent set in its onCreateView.
        getSelectLabel().setText(R.string.select_following_authors_label);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int i, long l) {
        // true means the toggle left nothing checked, so skip is shown and proceed is hidden
        // again.
        boolean noAuthorSelectedAnymore = getAdapter().toggleCheckItem(i);
        getAdapter().notifyDataSetChanged();
        getSkipButton().setVisibility(noAuthorSelectedAnymore ? View.VISIBLE : View.GONE);
        getProceedButton().setVisibility(noAuthorSelectedAnymore ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void proceed() {
        for (User user : getAdapter().getCheckedAuthors()) {
            user.setFollowing(true);
            Dao.getSession(getContext()).getUserDao().update(user);
        }

        Routes.whatDoIDoNow((ActionBarActivity) getActivity());
    }
}
