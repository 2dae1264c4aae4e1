package com.obnelor.reflog.features.note.dates;

import com.obnelor.reflog.features.note.NoteType;

// Maps NoteType ordinals to when-branch indices.
public final class NoteKindSwitchMap {
    /**
     * Only LOG and TASK get indices; any other NoteType constant keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[NoteType.values().length];

    static {
        $EnumSwitchMapping$0[NoteType.LOG.ordinal()] = 1;
        $EnumSwitchMapping$0[NoteType.TASK.ordinal()] = 2;
    }
}
