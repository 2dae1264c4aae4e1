/*
 * Case numbers for switches over ThemeFilter: ALL gives 1, DAY gives 2 and NIGHT gives 3, each its
 * ordinal plus one. An unlisted constant would read 0.
 */
package com.obnelor.reflog.features.settings.themes;

// Ordinal lookup table for switches over ThemeFilter.
public final class ThemeFilterNightSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ThemeFilter.values().length];

    static {
        $EnumSwitchMapping$0[ThemeFilter.ALL.ordinal()] = 1;
        $EnumSwitchMapping$0[ThemeFilter.DAY.ordinal()] = 2;
        $EnumSwitchMapping$0[ThemeFilter.NIGHT.ordinal()] = 3;
    }
}
