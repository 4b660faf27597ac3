/*
 * Binds the four view fields of ComicsListFragment from an inflated source and clears them again;
 * inject must run before the fragment touches any of them, and reset nulls all four.
 */
package com.talvara.vingttroisheuresbdunofficial.app.browser;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.talvara.vingttroisheuresbdunofficial.app.R;

public class ComicsListFragment$$ViewInjector {
  /**
   * Each lookup fails with an error naming the field if its id is missing; only comicsListView is
   * cast, the others stay plain views.
   */
  public static void inject(ButterKnife.Finder finder, ComicsListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comics_list, "field 'comicsListView'");
    target.comicsListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.comics_list_empty, "field 'emptyList'");
    target.emptyList = view;
    view = finder.findRequiredView(source, R.id.comics_list_fetching, "field 'fetchingView'");
    target.fetchingView = view;
    view = finder.findRequiredView(source, R.id.try_again, "field 'tryAgainButton'");
    target.tryAgainButton = view;
  }

  public static void reset(ComicsListFragment target) {
    target.comicsListView = null;
    target.emptyList = null;
    target.fetchingView = null;
    target.tryAgainButton = null;
  }
}
