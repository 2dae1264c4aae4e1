/*
 * Reminder kinds with fixed int values 0, 1, 2, matching their declaration order.
 */
package com.obnelor.reflog.features.note.reminders;

public enum ReminderType {
    CUSTOM(0),
    ABS_DAY(1),
    RELATIVE(2);

    private final int value;

    ReminderType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
