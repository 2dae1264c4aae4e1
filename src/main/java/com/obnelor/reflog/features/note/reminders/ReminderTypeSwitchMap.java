/*
 * Indexes ReminderType ordinals: CUSTOM reads 1, ABS_DAY reads 2, and RELATIVE, having no entry,
 * reads 0.
 */
package com.obnelor.reflog.features.note.reminders;

// Maps ReminderType ordinals to when-branch indices.
public final class ReminderTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ReminderType.values().length];

    static {
        $EnumSwitchMapping$0[ReminderType.CUSTOM.ordinal()] = 1;
        $EnumSwitchMapping$0[ReminderType.ABS_DAY.ordinal()] = 2;
    }
}
