/*
 * Kinds of list shown for unplanned items, mapped by UnplannedSwitchMap's second table.
 */
package com.obnelor.reflog.features.note.unplanned;

public enum UnplannedListType {
    TASKS,
    COMPLETED_TASKS,
    NOTES,
    OVERDUE_TASKS,
    BOARD_LIST_COMPLETED_TASKS
}
