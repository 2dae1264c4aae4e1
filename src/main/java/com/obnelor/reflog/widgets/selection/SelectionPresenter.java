package com.obnelor.reflog.widgets.selection;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;

/**
 * Exposes the current selection, a tracker setter, and a way to clear the selection.
 */
public interface SelectionPresenter {
    void setTracker(SelectionTracker<String> tracker);

    ItemKeyProvider<String> getSelection();

    void clearSelection();
}
