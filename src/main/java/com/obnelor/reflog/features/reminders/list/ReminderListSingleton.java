/*
 * Holds one shared instance, created when the class initializes; the private constructor blocks
 * any other instance.
 */
package com.obnelor.reflog.features.reminders.list;

public final class ReminderListSingleton {
    public static final ReminderListSingleton INSTANCE = new ReminderListSingleton();

    private ReminderListSingleton() {}
}
