/*
 * Builds a ViewPager over fragment_pager and fills it through a FragmentPagerAdapter on the child
 * fragment manager. Page 0 is AfterEventHomeFragment and page 1 is ComicsGridFragment. Because the
 * pages are children of this fragment, onFiltersChanged can find them with
 * getChildFragmentManager().getFragments(). It then calls each page that also implements
 * OnFiltersChangedListener.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvara.vingttroisheuresbdunofficial.app.browser.ComicsGridFragment;
import com.talvara.vingttroisheuresbdunofficial.app.browser.OnFiltersChangedListener;

/**
 * After the event: the comics list (shown first) and the grid. Filter changes from
 * AfterEventActivity are passed to the pages that listen to them.
 */
public class AfterEventFragment extends Fragment implements OnFiltersChangedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager owns the pages, which is what lets onFiltersChanged reach
        // them later.
        pager.setAdapter(new AfterEventPagerAdapter(getChildFragmentManager()));

        return view;
    }

    @Override
    public void onFiltersChanged() {
        // The list can hold null slots for removed fragments; instanceof skips them.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            // Only pages the adapter has already created are in the list; a page built afterwards
            // receives no call.
            if (page instanceof OnFiltersChangedListener) {
                ((OnFiltersChangedListener) page).onFiltersChanged();
            }
        }
    }

    private class AfterEventPagerAdapter extends FragmentPagerAdapter {
        public AfterEventPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 gives the grid; getCount keeps positions to 0 and 1.
            return position == 0 ? new AfterEventHomeFragment() : new ComicsGridFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
