/*
 * Maps each RelativeTime ordinal to a case number, so BEFORE (ordinal 0) gives 1 and ON_THE_DAY
 * (ordinal 1) gives 2. A constant added later would read 0 until it is listed here.
 */
package com.obnelor.reflog.features.reminders.relative;

// Ordinal lookup table for switches over RelativeTime.
public final class RelativeTimeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[RelativeTime.values().length];

    static {
        $EnumSwitchMapping$0[RelativeTime.BEFORE.ordinal()] = 1;
        $EnumSwitchMapping$0[RelativeTime.ON_THE_DAY.ordinal()] = 2;
    }
}
