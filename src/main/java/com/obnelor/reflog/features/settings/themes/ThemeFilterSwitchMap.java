/*
 * Case numbers for switches over ThemeFilter, using the same numbering as
 * ThemeFilterNightSwitchMap: ALL gives 1, DAY gives 2 and NIGHT gives 3. An unlisted constant
 * would read 0.
 */
package com.obnelor.reflog.features.settings.themes;

// Ordinal lookup table for switches over ThemeFilter.
public final class ThemeFilterSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ThemeFilter.values().length];

    static {
        $EnumSwitchMapping$0[ThemeFilter.ALL.ordinal()] = 1;
        $EnumSwitchMapping$0[ThemeFilter.DAY.ordinal()] = 2;
        $EnumSwitchMapping$0[ThemeFilter.NIGHT.ordinal()] = 3;
    }
}
