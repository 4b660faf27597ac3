/*
 * Binds the views of a ThemeFragment layout. inject looks up four required views by id, casts each
 * to its field's type, stores it, and routes clicks on the proceed view to onProceedClicked. reset
 * sets those four fields back to null.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ThemeFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final com.talvara.vingttroisheuresbdunofficial.app.ThemeFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.block_loading_theme, "field 'loadingBlock'");
		target.loadingBlock = (ViewGroup) view;
		view = finder.findRequiredView(source, R.id.block_theme, "field 'themeBlock'");
		target.themeBlock = (ViewGroup) view;
		view = finder.findRequiredView(source, R.id.theme, "field 'theme'");
		target.theme = (TextView) view;
		// The description names the field and method being bound, for the error findRequiredView
		// raises when the id is absent.
		view = finder.findRequiredView(source, R.id.BRING_THE_THUNDER, "field 'proceedView' and method 'onProceedClicked'");
		target.proceedView = view;
		view.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View p0) {
						target.onProceedClicked();
					}
				}
		);
	}

	public static void reset(com.talvara.vingttroisheuresbdunofficial.app.ThemeFragment target) {
		target.loadingBlock = null;
		target.themeBlock = null;
		target.theme = null;
		target.proceedView = null;
	}
}
