/*
 * A comics list that asks Routes to show the grid notice, if it is still needed, each time the
 * list is displayed.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import com.talvara.vingttroisheuresbdunofficial.app.browser.ComicsListFragment;

public class AfterEventHomeFragment extends ComicsListFragment {

    @Override
    protected void onDisplayComicsList() {
        // Handle the grid disclaimer here
        Routes.tellAboutGridIfNeeded(getContext());
    }
}
