/*
 * Holds two ordinal-to-case tables for RelativeTime that number the constants in opposite orders,
 * so each switch must read its own table.
 */
package com.obnelor.reflog.features.reminders.relative;

// Ordinal lookup tables for switches over RelativeTime.
public final class RelativeTimeSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[RelativeTime.values().length];
    /**
     * Assigned in the static block after the first table is filled. Indexed by ordinal it reads
     * [2, 1], the reverse of the first table's [1, 2].
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[RelativeTime.BEFORE.ordinal()] = 1;
        $EnumSwitchMapping$0[RelativeTime.ON_THE_DAY.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[RelativeTime.values().length];
        $EnumSwitchMapping$1[RelativeTime.ON_THE_DAY.ordinal()] = 1;
        $EnumSwitchMapping$1[RelativeTime.BEFORE.ordinal()] = 2;
    }
}
