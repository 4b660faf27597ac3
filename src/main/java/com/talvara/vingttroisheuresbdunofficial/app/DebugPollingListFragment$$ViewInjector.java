/*
 * Binds DebugPollingListFragment's logArea field to the R.id.log_area view in inject, failing if
 * that view is missing, and clears the field in reset.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.view.View;

import butterknife.ButterKnife;

public class DebugPollingListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DebugPollingListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.log_area, "field 'logArea'");
    target.logArea = view;
  }

  public static void reset(DebugPollingListFragment target) {
    target.logArea = null;
  }
}
