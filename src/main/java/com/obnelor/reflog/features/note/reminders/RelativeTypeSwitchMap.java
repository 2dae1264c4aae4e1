/*
 * Indexes RelativeTime ordinals: BEFORE reads 1, ON_THE_DAY reads 2, any other constant reads 0.
 * Same content as RelativeReminderSwitchMap, in another package.
 */
package com.obnelor.reflog.features.note.reminders;

import com.obnelor.reflog.features.reminders.relative.RelativeTime;

// Maps RelativeType ordinals to when-branch indices.
public final class RelativeTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[RelativeTime.values().length];

    static {
        $EnumSwitchMapping$0[RelativeTime.BEFORE.ordinal()] = 1;
        $EnumSwitchMapping$0[RelativeTime.ON_THE_DAY.ordinal()] = 2;
    }
}
