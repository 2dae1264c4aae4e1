/*
 * Case numbers for switches over ThemeMode: SINGLE gives 1, SYSTEM_DAY_NIGHT gives 2 and
 * TIME_DAY_NIGHT gives 3, each its ordinal plus one. A new mode would read 0 until it is listed.
 */
package com.obnelor.reflog.features.settings.themes;

// Ordinal lookup table for switches over ThemeMode.
public final class ThemeModeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ThemeMode.values().length];

    static {
        $EnumSwitchMapping$0[ThemeMode.SINGLE.ordinal()] = 1;
        $EnumSwitchMapping$0[ThemeMode.SYSTEM_DAY_NIGHT.ordinal()] = 2;
        $EnumSwitchMapping$0[ThemeMode.TIME_DAY_NIGHT.ordinal()] = 3;
    }
}
