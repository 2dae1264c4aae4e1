/*
 * Listener with two notifications: a selection change carrying the action, an active flag and the
 * selected ids, and a change in two option flags.
 */
package com.obnelor.reflog.features.search;

import java.util.Set;

import com.obnelor.reflog.widgets.selection.SelectionAction;

public interface SearchCallbacks {

    void onSelectionChanged(SelectionAction action, boolean active, Set<String> selectedIds);

    void onOptionsChanged(boolean creatingList, boolean canSaveCurrentSearch);
}
