/*
 * Enum with two constants, CREATE and EDIT, whose ordinals are 0 and 1.
 */
package com.obnelor.reflog.features.reminders.details;

public enum ReminderEditMode {
    CREATE, EDIT
}
