/*
 * Theme switching modes, each with a stored int value and an Android string resource ID for its
 * label.
 */
package com.obnelor.reflog.features.settings.themes;

import com.xiayihui.tools.R;

public enum ThemeMode {
    SINGLE(0, R.string.theme_mode_single),
    SYSTEM_DAY_NIGHT(1, R.string.theme_mode_system),
    TIME_DAY_NIGHT(2, R.string.theme_mode_time);

    /**
     * Each value equals its constant's ordinal: SINGLE is 0, SYSTEM_DAY_NIGHT is 1 and
     * TIME_DAY_NIGHT is 2.
     */
    private final int value;
    private final int labelRes;

    ThemeMode(int value, int labelRes) {
        this.value = value;
        this.labelRes = labelRes;
    }

    public final int getValue() {
        return value;
    }

    public final int getLabelRes() {
        return labelRes;
    }
}
