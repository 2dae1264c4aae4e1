package com.obnelor.reflog.widgets.selection;

import androidx.recyclerview.selection.SelectionTracker;

/**
 * A selection predicate that allows selecting a position or key only while it is enabled
 * and the given condition holds.
 */
public abstract class SelectionPredicate<T> extends SelectionTracker.SelectionPredicate<T> {

    /**
     * Defaults to false, so no position or key is selectable until setEnabled(true) is called.
     */
    private boolean enabled;

    public final void setEnabled(boolean state) {
        enabled = state;
    }

    public abstract boolean canSelectPosition(int i);

    public abstract boolean canSelectKey(T key);

    @Override
    public boolean canSelectMultiple() {
        return true;
    }

    @Override
    public boolean canSetStateAtPosition(int position, boolean nextState) {
        // nextState is ignored, so the same check applies for either value.
        return enabled && canSelectPosition(position);
    }

    @Override
    public boolean canSetStateForKey(T key, boolean nextState) {
        return enabled && canSelectKey(key);
    }
}
