/*
 * Binds the follow-authors fragment to its inflated layout. inject finds each required view by id
 * and casts it into the matching field. It also hooks the yes, no, skip and proceed views to the
 * fragment's click handlers. reset nulls every bound field, so the fragment holds no view
 * references afterwards. inject must run once the layout exists and before the fragment reads any
 * of these fields.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.talvara.vingttroisheuresbdunofficial.app.R;

public class FollowAuthorsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FollowAuthorsFragment target, Object source) {
    View view;
    // The description string goes into the error findRequiredView raises when this id is absent
    // from the layout, so a missing view fails at bind time rather than later as a null field.
    view = finder.findRequiredView(source, R.id.yes, "field 'yesButton' and method 'onYesClicked'");
    target.yesButton = (Button) view;
    // The listener captures the final target, so each click calls the fragment's handler directly
    // and ignores the clicked view argument.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onYesClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.no, "field 'noButton' and method 'onNoClicked'");
    target.noButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onNoClicked();
        }
      });
    // The two blocks are bound as plain containers with no click handling; the fragment only
    // toggles their visibility.
    view = finder.findRequiredView(source, R.id.block_yes, "field 'yesBlock'");
    target.yesBlock = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.block_select, "field 'selectBlock'");
    target.selectBlock = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.loading_authors_list, "field 'authorsListProgressBar'");
    target.authorsListProgressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.authors_list, "field 'authorsList'");
    target.authorsList = (ListView) view;
    view = finder.findRequiredView(source, R.id.skip, "field 'skipButton' and method 'onSkipClicked'");
    // skip and proceed are stored as plain View without a cast, so any view type in the layout can
    // serve as these buttons.
    target.skipButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onSkipClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.proceed, "field 'proceedButton' and method 'onProceedClicked'");
    target.proceedButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onProceedClicked();
        }
      });
  }

  public static void reset(FollowAuthorsFragment target) {
    target.yesButton = null;
    target.noButton = null;
    target.yesBlock = null;
    target.selectBlock = null;
    target.authorsListProgressBar = null;
    target.authorsList = null;
    target.skipButton = null;
    target.proceedButton = null;
  }
}
