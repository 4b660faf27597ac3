/*
 * Binds a DuringEventHomeFragment's views from an inflated source. inject looks up six views by id
 * through the finder and casts the countdown and list views to their widget types. It stores each
 * view in the fragment's package-visible field and attaches a click listener to the refresh block
 * that forwards to onRefreshBlockClicked. The description strings name the field or method that
 * the finder's error message refers to. reset nulls the same six fields.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class DuringEventHomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DuringEventHomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.countdown, "field 'countdownTextView'");
    target.countdownTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.uploads_list, "field 'recentUploadsList'");
    target.recentUploadsList = (ListView) view;
    view = finder.findRequiredView(source, R.id.no_recent_uploads, "field 'noRecentUpload'");
    target.noRecentUpload = view;
    view = finder.findRequiredView(source, R.id.block_refresh, "field 'refreshButton' and method 'onRefreshBlockClicked'");
    target.refreshButton = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onRefreshBlockClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.refresh_doing, "field 'refreshLoader'");
    target.refreshLoader = view;
    view = finder.findRequiredView(source, R.id.refresh_text, "field 'refreshText'");
    target.refreshText = view;
  }

  public static void reset(DuringEventHomeFragment target) {
    target.countdownTextView = null;
    target.recentUploadsList = null;
    target.noRecentUpload = null;
    target.refreshButton = null;
    target.refreshLoader = null;
    target.refreshText = null;
  }
}
