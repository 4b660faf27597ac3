/*
 * Shows a swipeable tutorial whose pages are the layouts a subclass lists, and sends the user on
 * when they skip or finish. onCreateView inflates the shared layout and binds the pager and both
 * buttons. onActivityCreated records the tutorial as seen, attaches an adapter that builds one
 * page fragment per layout id, and replaces skip with proceed once the last page is selected. Both
 * buttons pass the hosting activity to Routes.whatDoIDoNow, so that activity must be an
 * ActionBarActivity.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

import java.util.List;

public abstract class TutorialFragment extends Fragment {

    @InjectView(R.id.view_pager) ViewPager mViewPager;
    @InjectView(R.id.skip) View skipButton;
    @InjectView(R.id.proceed) View proceedButton;



    /**
     * The adapter reads this list anew on every getCount and getItem call, so both the page count
     * and the layout at each position come from it.
     */
    protected abstract List<Integer> getLayoutResourceIdsList();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ButterKnife.inject(this, view);

        // Proceed stays hidden until the last page is selected, so skip is the only button offered
        // before that.
        proceedButton.setVisibility(View.GONE);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The flag is saved as soon as the tutorial is shown, so leaving early by skip still
        // counts as having seen it.
        PreferencesUtils.setHasSeenTutorial(getContext(), true);

        mViewPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the last index swaps the buttons, e.g. position 2 with three layouts;
                // swiping back afterwards does not bring skip back.
                if (position == mViewPager.getAdapter().getCount() - 1) {
                    proceedButton.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }



    @OnClick(R.id.skip)
    public void onSkipClicked() {
        Routes.whatDoIDoNow((ActionBarActivity) getActivity());
    }


    @OnClick(R.id.proceed)
    public void onProceedClicked() {
        Routes.whatDoIDoNow((ActionBarActivity) getActivity());
    }


    /**
     * Returns the hosting activity, which is null while the fragment is not attached.
     */
    public Context getContext() {
        return getActivity();
    }


    /**
     * The support library refuses anonymous fragments, so the layout comes in the arguments.
     */
    public static class TutorialPageFragment extends Fragment {
        /**
         * The layout id is kept under "layout" in the arguments Bundle, which the framework
         * restores when it recreates the fragment, so onCreateView can always read it back.
         */
        static TutorialPageFragment newInstance(int layoutResourceId) {
            TutorialPageFragment fragment = new TutorialPageFragment();
            Bundle args = new Bundle();
            args.putInt("layout", layoutResourceId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(getArguments().getInt("layout"), container, false);
        }
    }


    /**
     * FragmentPagerAdapter keeps the page fragments it creates in the child fragment manager, so
     * getItem runs only when no fragment exists yet for a position.
     */
    private class TutorialPagerAdapter extends FragmentPagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Each page is a bare fragment that inflates the layout at this position.
            return TutorialPageFragment.newInstance(TutorialFragment.this.getLayoutResourceIdsList().get(position));
        }

        @Override
        public int getCount() {
            // The list size is the page count; a position of size minus one is the one that
            // reveals proceed.
            return TutorialFragment.this.getLayoutResourceIdsList().size();
        }
    }
}
