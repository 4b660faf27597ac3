/*
 * Runs the whole onboarding in one view. The participant question is part of the layout, and every
 * later step is a child fragment placed in R.id.init_step, which hides the question.
 * onActivityCreated reads the Routes flags in a fixed order, so each rebuild shows the first step
 * not yet done. Answering a step leads through Routes.whatDoIDoNow to another rebuild.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.Routes;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

/**
 * Shows the next unanswered onboarding step: the participant question, the tutorial, then
 * following. Each step ends with Routes.whatDoIDoNow, which brings the next one.
 */
public class InitQuestionsFragment extends Fragment {

    /**
     * Hidden whenever a step fragment occupies R.id.init_step.
     */
    View questionBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_init_question, container, false);
        questionBlock = view.findViewById(R.id.block_participant_question);

        // PickAuthorFragment records the choice once the user has picked himself.
        view.findViewById(R.id.participant_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(new PickAuthorFragment());
            }
        });
        view.findViewById(R.id.participant_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are written before routing, so whatDoIDoNow already sees the question
                // as answered.
                PreferencesUtils.setHasChosenIfParticipant(getActivity(), true);
                PreferencesUtils.setIsParticipant(getActivity(), false);
                Routes.whatDoIDoNow((ActionBarActivity) getActivity());
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A step restored after a configuration change stays in place.
        if (getChildFragmentManager().findFragmentById(R.id.init_step) != null) {
            // The child manager has already reattached the restored step, but the view is inflated
            // anew, so only the question block needs hiding again.
            questionBlock.setVisibility(View.GONE);
        } else if (!Routes.hasChosenIfParticipant(getActivity())) {
            // The question is shown
        } else if (!Routes.hasSeenTutorial(getActivity())) {
            // The tutorial shown follows the stored participant answer.
            showStep(Routes.isParticipant(getActivity()) ? new ParticipantTutorialFragment() : new FollowerTutorialFragment());
        } else if (!Routes.hasBeenToldAboutFollowing(getActivity())) {
            if (Routes.isParticipant(getActivity())) {
                // No flag is written here for a participant.
                showStep(new FollowAuthorsFragment());
            } else {
                // SelectFollowingAuthorsFragment records nothing itself
                PreferencesUtils.setHasBeenToldAboutFollowing(getActivity(), true);
                showStep(new SelectFollowingAuthorsFragment());
            }
        }
    }

    private void showStep(Fragment step) {
        questionBlock.setVisibility(View.GONE);
        // Replace, not add, so a new step takes the place of any step already in the slot.
        getChildFragmentManager().beginTransaction().replace(R.id.init_step, step).commit();
    }
}
