/*
 * Supplies TutorialFragment with three layouts in order: before the event, during it as a
 * participant, and after it.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import com.talvara.vingttroisheuresbdunofficial.app.R;

import java.util.ArrayList;
import java.util.List;

public class ParticipantTutorialFragment extends TutorialFragment {

    @Override
    protected List<Integer> getLayoutResourceIdsList() {
        return new ArrayList<Integer>() {{
            add(R.layout.tutorial_before_event);
            add(R.layout.tutorial_during_event_participant);
            add(R.layout.tutorial_after_event);
        }};
    }

}
