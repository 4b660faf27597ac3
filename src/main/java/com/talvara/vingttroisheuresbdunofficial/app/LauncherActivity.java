/*
 * Shows no screen of its own: on creation it asks Routes.whatDoIDoNow which screen comes next.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class LauncherActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Routes.whatDoIDoNow(this);
	}

	public Context getContext() {
		return this;
	}
}
