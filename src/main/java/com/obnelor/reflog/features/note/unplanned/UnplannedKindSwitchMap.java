/*
 * Indexes UnplannedKind ordinals; all five constants are listed in declaration order, so each
 * reads its ordinal plus one, from UNSUPPORTED at 1 to BOARD_LIST_COMPLETED_TASKS at 5.
 */
package com.obnelor.reflog.features.note.unplanned;

// Maps UnplannedKind ordinals to when-branch indices.
public final class UnplannedKindSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[UnplannedKind.values().length];

    static {
        $EnumSwitchMapping$0[UnplannedKind.UNSUPPORTED.ordinal()] = 1;
        $EnumSwitchMapping$0[UnplannedKind.UNPLANNED_TASKS.ordinal()] = 2;
        $EnumSwitchMapping$0[UnplannedKind.UNPLANNED_NOTES.ordinal()] = 3;
        $EnumSwitchMapping$0[UnplannedKind.OVERDUE_TASKS.ordinal()] = 4;
        $EnumSwitchMapping$0[UnplannedKind.BOARD_LIST_COMPLETED_TASKS.ordinal()] = 5;
    }
}
