/*
 * Holds one shared instance, created when the class initializes; the private constructor blocks
 * any other instance.
 */
package com.obnelor.reflog.features.reminders.list;

public final class ReminderListHolder {
    public static final ReminderListHolder INSTANCE = new ReminderListHolder();

    private ReminderListHolder() {}
}
