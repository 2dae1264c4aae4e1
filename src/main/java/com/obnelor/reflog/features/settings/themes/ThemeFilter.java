/*
 * Theme filters ALL, DAY and NIGHT, where each int value equals the constant's ordinal.
 */
package com.obnelor.reflog.features.settings.themes;

public enum ThemeFilter {
    ALL(0),
    DAY(1),
    NIGHT(2);

    private final int value;

    ThemeFilter(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
