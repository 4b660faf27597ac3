/*
 * Binds and unbinds the gridView field of ComicsGridFragment: inject looks up R.id.grid in the
 * given source and casts it to GridView, and reset sets the field back to null.
 */
package com.talvara.vingttroisheuresbdunofficial.app.browser;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.talvara.vingttroisheuresbdunofficial.app.R;

public class ComicsGridFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ComicsGridFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid, "field 'gridView'");
    target.gridView = (GridView) view;
  }

  public static void reset(ComicsGridFragment target) {
    target.gridView = null;
  }
}
