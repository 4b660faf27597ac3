/*
 * Single-method callback for code that reacts when the author list changes.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

public interface OnAuthorsListChangedListener {
    public void onAuthorsListChanged();
}
