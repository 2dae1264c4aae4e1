package com.obnelor.reflog.widgets.selection;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;

/**
 * Exposes the current selection and a tracker setter.
 */
public interface SelectionPresenter {
    void setTracker(SelectionTracker<String> tracker);

    ItemKeyProvider<String> getSelection();
}
