/*
 * Holds two ordinal lookup tables: the first matches UnplannedKindSwitchMap, each UnplannedKind
 * reading its ordinal plus one; the second does the same for UnplannedListType, TASKS at 1 through
 * BOARD_LIST_COMPLETED_TASKS at 5.
 */
package com.obnelor.reflog.features.note.unplanned;

// Maps UnplannedKind and UnplannedListType ordinals to when-branch indices.
public final class UnplannedSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[UnplannedKind.values().length];
    /**
     * Left unassigned at declaration; the static block creates and fills it after the first table,
     * sized by UnplannedListType's constant count.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[UnplannedKind.UNSUPPORTED.ordinal()] = 1;
        $EnumSwitchMapping$0[UnplannedKind.UNPLANNED_TASKS.ordinal()] = 2;
        $EnumSwitchMapping$0[UnplannedKind.UNPLANNED_NOTES.ordinal()] = 3;
        $EnumSwitchMapping$0[UnplannedKind.OVERDUE_TASKS.ordinal()] = 4;
        $EnumSwitchMapping$0[UnplannedKind.BOARD_LIST_COMPLETED_TASKS.ordinal()] = 5;
        $EnumSwitchMapping$1 = new int[UnplannedListType.values().length];
        $EnumSwitchMapping$1[UnplannedListType.TASKS.ordinal()] = 1;
        $EnumSwitchMapping$1[UnplannedListType.COMPLETED_TASKS.ordinal()] = 2;
        $EnumSwitchMapping$1[UnplannedListType.NOTES.ordinal()] = 3;
        $EnumSwitchMapping$1[UnplannedListType.OVERDUE_TASKS.ordinal()] = 4;
        $EnumSwitchMapping$1[UnplannedListType.BOARD_LIST_COMPLETED_TASKS.ordinal()] = 5;
    }
}
