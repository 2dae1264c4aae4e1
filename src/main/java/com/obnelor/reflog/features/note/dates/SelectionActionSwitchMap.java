/*
 * Lookup table from SelectionAction ordinal to a branch number from 1 to 8, one per listed action
 * in the order assigned here. Any SelectionAction constant not listed reads 0, the array default,
 * so it matches none of the numbered branches until a line is added for it.
 */
package com.obnelor.reflog.features.note.dates;

import com.obnelor.reflog.widgets.selection.SelectionAction;

// Maps SelectionAction ordinals to when-branch indices.
public final class SelectionActionSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[SelectionAction.values().length];

    static {
        $EnumSwitchMapping$0[SelectionAction.CHANGE_DATE.ordinal()] = 1;
        $EnumSwitchMapping$0[SelectionAction.DELETE.ordinal()] = 2;
        $EnumSwitchMapping$0[SelectionAction.MOVE_BOARD.ordinal()] = 3;
        $EnumSwitchMapping$0[SelectionAction.CHANGE_PRIORITY.ordinal()] = 4;
        $EnumSwitchMapping$0[SelectionAction.CHANGE_TO_NOTE.ordinal()] = 5;
        $EnumSwitchMapping$0[SelectionAction.CHANGE_TO_TASK.ordinal()] = 6;
        $EnumSwitchMapping$0[SelectionAction.MARK_AS_DONE.ordinal()] = 7;
        $EnumSwitchMapping$0[SelectionAction.PIN_TO_NOTIFICATION.ordinal()] = 8;
    }
}
