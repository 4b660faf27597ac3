/*
 * Binds BeforeEventHomeFragment's view fields and click handlers from a layout source. inject
 * looks up each required view by id, casts it to the field's type, and wires clicks on the
 * participants-list and about views to the fragment's handler methods. reset sets the four fields
 * back to null so the fragment no longer holds the views.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class BeforeEventHomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BeforeEventHomeFragment target, Object source) {
    View view;
    // Each lookup fails if the id is missing, and the text argument names the field or method in
    // that failure.
    view = finder.findRequiredView(source, R.id.countdown, "field 'countdownTextView'");
    target.countdownTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.quotes_pager, "field 'quotesContainer'");
    target.quotesContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.see_participants_list, "field 'seeParticipantsList' and method 'onSeeParticipantsClick'");
    target.seeParticipantsList = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSeeParticipantsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.countdown_header, "field 'countdownHeader'");
    target.countdownHeader = (TextView) view;
    // The about view is looked up only to attach its click listener. No field keeps it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.about, "method 'onAboutClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onAboutClick();
        }
      });
  }

  public static void reset(BeforeEventHomeFragment target) {
    target.countdownTextView = null;
    target.quotesContainer = null;
    target.seeParticipantsList = null;
    target.countdownHeader = null;
  }
}
