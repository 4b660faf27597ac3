/*
 * onCreateView first checks Routes.hasSeenTheme. If the theme is unseen, it swaps R.id.container
 * to ThemeFragment through the parent fragment manager and returns no view. Otherwise it builds a
 * pager on the child fragment manager. The page count comes from DebugUtils.isDebugBuild: 4 pages
 * in a debug build, 3 otherwise.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvara.vingttroisheuresbdunofficial.app.adapter.AuthorProgressAdapter;
import com.talvara.vingttroisheuresbdunofficial.app.util.DebugUtils;

/**
 * During the event: ThemeFragment takes R.id.container until the theme has been seen (its proceed
 * routes back here), then the pages home, comics, my authors and, in debug builds, the polling
 * log.
 */
public class DuringEventFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!Routes.hasSeenTheme(getActivity())) {
			// The parent manager is used because R.id.container is in the activity's layout, not
			// in this fragment's view, which is not built on this path.
			getFragmentManager().beginTransaction().replace(R.id.container, new ThemeFragment()).commit();
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_pager, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new DuringEventPagerAdapter(getChildFragmentManager()));

		return view;
	}

	private class DuringEventPagerAdapter extends FragmentPagerAdapter {
		public DuringEventPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return new DuringEventHomeFragment();
				case 1:
					return new DuringEventComicsListFragment();
				case 2:
					return new MyAuthorsFragment();
				default:
					return new DebugPollingListFragment();
			}
		}

		@Override
		public int getCount() {
			// Position 3 exists only when the count is 4, so getItem's default branch runs only in
			// debug builds.
			return DebugUtils.isDebugBuild() ? 4 : 3;
		}
	}

	/**
	 * Progress of the user and of the followed authors. Public and static because the support
	 * library refuses to add an anonymous fragment.
	 */
	public static class MyAuthorsFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Set in onActivityCreated, because the adapter needs the activity both as its context
			// and to look up the current event session.
			setListAdapter(new AuthorProgressAdapter(getActivity(), VingtTroisHeuresBDApplication.getCurrentEventSession(getActivity())));
		}
	}
}
