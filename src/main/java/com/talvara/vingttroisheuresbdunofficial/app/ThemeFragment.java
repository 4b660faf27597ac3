/*
 * Shows the 2015 session's theme, and when none is stored, fetches it while a loading block is
 * shown. ButterKnife binds the views in onCreateView, before onActivityCreated and the fetch
 * callbacks use them. updateThemeUIState keeps at most one of the loading and theme blocks
 * visible. The first display sets the theme-seen preference and shows a short announcement. The
 * proceed button hands control to Routes.whatDoIDoNow.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.talvara.vingttroisheuresbdunofficial.app.application.fetchtheme.FetchThemeTask;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchtheme.FetchThemeTaskDebug;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

import greendao.entity.Session;

public class ThemeFragment extends Fragment {
	@InjectView(R.id.block_loading_theme)
	ViewGroup loadingBlock;
	@InjectView(R.id.block_theme)
	ViewGroup themeBlock;
	@InjectView(R.id.theme)
	TextView theme;
	@InjectView(R.id.BRING_THE_THUNDER)
	View proceedView;


	private static final short THEME_UI_STATE_DEFAULT = 0;
	private static final short THEME_UI_STATE_FETCHING = 1;
	private static final short THEME_UI_STATE_AVAILABLE = 2;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_theme, container, false);

		ButterKnife.inject(this, v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Session theSession = Session.byYear(getContext(), 2015);

		// FETCHING on the fetch path, as onPreExecute (run inside execute) set it; the end of the
		// fetch then sets the visible block.
		short viewsState = THEME_UI_STATE_DEFAULT;
		if (theSession.getTheme() == null) {
			viewsState = THEME_UI_STATE_FETCHING;
			new FetchThemeTaskDebug(getContext(), new FetchThemeTask.FetchThemeProgressListener() {
				@Override
				public void onPreExecute() {
					updateThemeUIState(THEME_UI_STATE_FETCHING);
				}

				@Override
				public void onPostExecute(boolean success) {
					updateThemeUIState(success ? THEME_UI_STATE_AVAILABLE : THEME_UI_STATE_DEFAULT);

					if (success) {
						// Reads the session again from storage rather than reusing theSession,
						// whose theme was null when checked.
						theme.setText(Session.byYear(getContext(), 2015).getTheme());
						PreferencesUtils.setHasSeenTheme(getContext(), true);

						animateThemeAppearance();
					}
				}
			}).execute();
		} else {
			viewsState = THEME_UI_STATE_AVAILABLE;
			theme.setText(theSession.getTheme());

			// The flag is set right before the announcement, so the announcement appears only on
			// the first display.
			if (!Routes.hasSeenTheme(getContext())) {
				PreferencesUtils.setHasSeenTheme(getContext(), true);

				animateThemeAppearance();
			}
		}

		updateThemeUIState(viewsState);
	}

	@OnClick(R.id.BRING_THE_THUNDER)
	public void onProceedClicked() {
		// The cast needs the host activity to be an ActionBarActivity.
		Routes.whatDoIDoNow((ActionBarActivity) getActivity());
	}

	private void animateThemeAppearance() {
		Toast.makeText(getContext(), "Tadaaaam !", Toast.LENGTH_SHORT).show();
	}

	private void updateThemeUIState(short newState) {
		// Both blocks are hidden first, so DEFAULT or any unlisted value leaves nothing visible.
		themeBlock.setVisibility(View.GONE);
		loadingBlock.setVisibility(View.GONE);

		switch (newState) {
			case THEME_UI_STATE_DEFAULT:
				break;

			case THEME_UI_STATE_FETCHING:
				loadingBlock.setVisibility(View.VISIBLE);
				break;

			case THEME_UI_STATE_AVAILABLE:
				themeBlock.setVisibility(View.VISIBLE);
				break;
		}
	}

	public Context getContext() {
		// Returns the host activity, which is null while the fragment is detached.
		return getActivity();
	}
}
