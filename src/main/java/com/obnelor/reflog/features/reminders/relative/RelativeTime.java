/*
 * Two reminder timing constants, each carrying a fixed short string that getValue returns.
 */
package com.obnelor.reflog.features.reminders.relative;

public enum RelativeTime {
    BEFORE("r"),
    ON_THE_DAY("a");

    private final String value;

    RelativeTime(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
