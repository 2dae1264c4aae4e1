/*
 * Declares two operations on a selection: clear and refresh.
 */
package com.obnelor.reflog.widgets.recycler;

public interface SelectionHandler {
    void clear();

    void refresh();
}
