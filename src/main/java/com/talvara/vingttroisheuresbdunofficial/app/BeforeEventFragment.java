/*
 * onCreateView checks three Routes flags, the participant choice, the tutorial and the following
 * notice. If any is unset, it asks Routes to switch the activity to InitQuestionsFragment and
 * builds no view. Otherwise it builds a three-page pager on the child fragment manager. It keeps
 * that pager in a public field so a child page can change the page.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvara.vingttroisheuresbdunofficial.app.prehome.FollowerTutorialFragment;
import com.talvara.vingttroisheuresbdunofficial.app.prehome.InitQuestionsFragment;
import com.talvara.vingttroisheuresbdunofficial.app.prehome.ParticipantTutorialFragment;

/**
 * Before the event: sends to InitQuestionsFragment while the questions are not all answered,
 * otherwise pages the tutorial (0), the home (1, shown first) and the participants (2).
 */
public class BeforeEventFragment extends Fragment {

    /**
     * Used by BeforeEventHomeFragment to move to the tutorial or the participants.
     */
    public ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Routes.hasChosenIfParticipant(getActivity())
                || !Routes.hasSeenTutorial(getActivity())
                || !Routes.hasBeenToldAboutFollowing(getActivity())) {
            Routes.redirectToRightFragmentIfNeeded((ActionBarActivity) getActivity(), InitQuestionsFragment.class);
            // With no view returned, pager is never assigned on this path, so code reading the
            // field must allow for null.
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new BeforeEventPagerAdapter(getChildFragmentManager()));
        // Called after setAdapter, because the pager needs its adapter in place before it can move
        // to page 1.
        pager.setCurrentItem(1);

        return view;
    }

    private class BeforeEventPagerAdapter extends FragmentPagerAdapter {
        public BeforeEventPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The participant flag is read each time the adapter creates page 0, so the
                    // tutorial matches the stored answer at that moment.
                    return Routes.isParticipant(getActivity()) ? new ParticipantTutorialFragment() : new FollowerTutorialFragment();
                case 1:
                    return new BeforeEventHomeFragment();
                default:
                    // Only position 2 reaches here, since getCount limits positions to 0 to 2.
                    return new BeforeEventParticipantsFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
