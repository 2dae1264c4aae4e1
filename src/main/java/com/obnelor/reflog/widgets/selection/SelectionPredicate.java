package com.obnelor.reflog.widgets.selection;

import f.o.e.j0;

/**
 * A selection predicate that allows selecting a position or key only while it is enabled
 * and the given condition holds.
 */
public abstract class SelectionPredicate<T> extends j0.c<T> {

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
    public boolean a() {
        return true;
    }

    @Override
    public boolean b(int position, boolean nextState) {
        // nextState is ignored, so the same check applies for either value.
        return enabled && canSelectPosition(position);
    }

    @Override
    public boolean c(T key, boolean nextState) {
        return enabled && canSelectKey(key);
    }
}
