/*
 * Lookup table indexed by RelativeTime ordinal: BEFORE reads 1, ON_THE_DAY reads 2, and any other
 * constant keeps Java's default 0.
 */
package com.obnelor.reflog.features.note.dates;

import com.obnelor.reflog.features.reminders.relative.RelativeTime;

// Maps RelativeType ordinals to when-branch indices.
public final class RelativeReminderSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[RelativeTime.values().length];

    static {
        $EnumSwitchMapping$0[RelativeTime.BEFORE.ordinal()] = 1;
        $EnumSwitchMapping$0[RelativeTime.ON_THE_DAY.ordinal()] = 2;
    }
}
