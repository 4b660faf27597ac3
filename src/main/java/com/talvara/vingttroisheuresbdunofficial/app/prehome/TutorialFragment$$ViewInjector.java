/*
 * Binds a TutorialFragment's views. inject looks up the pager and the skip and proceed buttons in
 * the source by id, stores them in the fragment's fields, and sends each button's clicks to the
 * fragment's matching handler. reset clears the three fields again.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.talvara.vingttroisheuresbdunofficial.app.R;

public class TutorialFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TutorialFragment target, Object source) {
    View view;
    // The text passed here names the field, and for the buttons the handler, that are bound to
    // this id, so a missing view can be reported by name.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.skip, "field 'skipButton' and method 'onSkipClicked'");
    target.skipButton = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onSkipClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.proceed, "field 'proceedButton' and method 'onProceedClicked'");
    target.proceedButton = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onProceedClicked();
        }
      });
  }
  /**
   * Only the field references are dropped; the click listeners set in inject stay on the views.
   */
  public static void reset(TutorialFragment target) {
    target.mViewPager = null;
    target.skipButton = null;
    target.proceedButton = null;
  }
}
