package com.obnelor.reflog.features.note.dates;

import com.obnelor.reflog.features.note.NoteKind;

// Maps NoteKind ordinals to when-branch indices.
public final class NoteKindSwitchMap {
    /**
     * Only LOG and TASK get indices; any other NoteKind constant keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[NoteKind.values().length];

    static {
        $EnumSwitchMapping$0[NoteKind.LOG.ordinal()] = 1;
        $EnumSwitchMapping$0[NoteKind.TASK.ordinal()] = 2;
    }
}
