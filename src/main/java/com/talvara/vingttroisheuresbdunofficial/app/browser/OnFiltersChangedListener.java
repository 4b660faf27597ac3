/*
 * Callback run when the enabled comic list filters have changed.
 */
package com.talvara.vingttroisheuresbdunofficial.app.browser;

public interface OnFiltersChangedListener {
    void onFiltersChanged();
}
