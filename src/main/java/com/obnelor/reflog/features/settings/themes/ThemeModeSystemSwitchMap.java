package com.obnelor.reflog.features.settings.themes;

// Ordinal lookup table for switches over ThemeMode that only handle SYSTEM_DAY_NIGHT.
public final class ThemeModeSystemSwitchMap {
    /**
     * SINGLE and TIME_DAY_NIGHT stay 0, so they reach no case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ThemeMode.values().length];

    static {
        $EnumSwitchMapping$0[ThemeMode.SYSTEM_DAY_NIGHT.ordinal()] = 1;
    }
}
