package com.obnelor.reflog.widgets.selection;

import f.o.e.j0;
import f.o.e.t;

/**
 * Exposes the current selection, a tracker setter, and a way to clear the selection.
 */
public interface SelectionPresenter {
    void setTracker(j0<String> tracker);

    t<String> getSelection();

    void clearSelection();
}
