/*
 * Binds the select-following screen. It first runs the picker's injector for every shared field,
 * then attaches skip and proceed to this fragment's click handlers. reset only delegates, because
 * no extra fields are stored here.
 */
package com.talvara.vingttroisheuresbdunofficial.app.prehome;

import android.view.View;

import butterknife.ButterKnife;

import com.talvara.vingttroisheuresbdunofficial.app.R;

public class SelectFollowingAuthorsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SelectFollowingAuthorsFragment target, Object source) {
    PickAuthorFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // The view is looked up again only to attach a listener; no field is assigned.
    view = finder.findRequiredView(source, R.id.skip, "method 'onSkipClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onSkipClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.proceed, "method 'onProceedClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onProceedClicked();
        }
      });
  }

  public static void reset(SelectFollowingAuthorsFragment target) {
    PickAuthorFragment$$ViewInjector.reset(target);
  }
}
