/*
 * Lookup table turning a QuickDate ordinal into a branch number from 1 to 5; NO_DATE reads 4 and
 * CUSTOM reads 5, so the numbers don't follow QuickDate's declaration order.
 */
package com.obnelor.reflog.features.note.dates;

// Maps QuickDate ordinals to when-branch indices.
public final class QuickDateSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[QuickDate.values().length];

    static {
        $EnumSwitchMapping$0[QuickDate.TODAY.ordinal()] = 1;
        $EnumSwitchMapping$0[QuickDate.TOMORROW.ordinal()] = 2;
        $EnumSwitchMapping$0[QuickDate.NEXT_WEEK.ordinal()] = 3;
        $EnumSwitchMapping$0[QuickDate.NO_DATE.ordinal()] = 4;
        $EnumSwitchMapping$0[QuickDate.CUSTOM.ordinal()] = 5;
    }
}
