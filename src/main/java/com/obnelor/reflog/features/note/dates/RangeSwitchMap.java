/*
 * Lookup table indexed by DueRange ordinal: MONTH reads 1, OVERDUE reads 2, sized by DueRange's
 * constant count.
 */
package com.obnelor.reflog.features.note.dates;

// Maps DueRange ordinals to when-branch indices.
public final class RangeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[DueRange.values().length];

    static {
        $EnumSwitchMapping$0[DueRange.MONTH.ordinal()] = 1;
        $EnumSwitchMapping$0[DueRange.OVERDUE.ordinal()] = 2;
    }
}
