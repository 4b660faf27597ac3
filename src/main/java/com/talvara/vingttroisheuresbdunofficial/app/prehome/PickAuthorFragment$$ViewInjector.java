/*
 * Binds the author-picker fragment's views by id into its fields and attaches no click listeners.
 * reset nulls each field set by inject. SelectFollowingAuthorsFragment's injector calls both
 * methods first, then adds its own listeners.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvara.vingttroisheuresbdunofficial.app.R;

public class PickAuthorFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, PickAuthorFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_author, "field 'searchAuthor'");
    target.searchAuthor = (EditText) view;
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
    target.bottomBar = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.loading_authors_list, "field 'authorsListProgressBar'");
    target.authorsListProgressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.authors_list, "field 'authorsList'");
    target.authorsList = (ListView) view;
    // skip and proceed are only bound here. Clicks on them do nothing until a subclass's injector
    // attaches handlers to the same ids.
    view = finder.findRequiredView(source, R.id.skip, "field 'skipButton'");
    target.skipButton = view;
    view = finder.findRequiredView(source, R.id.proceed, "field 'proceedButton'");
    target.proceedButton = view;
    view = finder.findRequiredView(source, R.id.select_label, "field 'selectLabel'");
    target.selectLabel = (TextView) view;
  }

  public static void reset(PickAuthorFragment target) {
    target.searchAuthor = null;
    target.bottomBar = null;
    target.authorsListProgressBar = null;
    target.authorsList = null;
    target.skipButton = null;
    target.proceedButton = null;
    target.selectLabel = null;
  }
}
