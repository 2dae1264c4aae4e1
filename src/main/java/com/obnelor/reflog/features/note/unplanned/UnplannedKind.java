/*
 * List kinds, each flagged unplanned or not; only UNPLANNED_TASKS and UNPLANNED_NOTES return true
 * from isUnplanned.
 */
package com.obnelor.reflog.features.note.unplanned;

public enum UnplannedKind {
    UNSUPPORTED(false),
    UNPLANNED_TASKS(true),
    UNPLANNED_NOTES(true),
    OVERDUE_TASKS(false),
    BOARD_LIST_COMPLETED_TASKS(false);

    private final boolean unplanned;

    UnplannedKind(boolean unplanned) {
        this.unplanned = unplanned;
    }

    public final boolean isUnplanned() {
        return unplanned;
    }
}
