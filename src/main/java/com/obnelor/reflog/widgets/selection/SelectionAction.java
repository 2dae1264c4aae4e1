/*
 * Lists the bulk actions offered for selected items, each with a numeric id plus string and
 * drawable resource ids for its title and icon.
 */
package com.obnelor.reflog.widgets.selection;

import com.xiayihui.tools.R;

public enum SelectionAction {
    /**
     * Ids run from 1 to 8 in declaration order; SelectionActionSets sorts by id, so changing an id
     * changes the action's place in those lists.
     */
    CHANGE_DATE(1, R.string.cta_reschedule, R.drawable.ic_calendar_tomorrow_theme_24dp),
    MOVE_BOARD(2, R.string.move_to_board_cta, R.drawable.ic_arrow_right_thin_circle_outline_theme_24dp),
    DELETE(3, R.string.cta_delete, R.drawable.ic_delete_outline_black_24dp),
    CHANGE_PRIORITY(4, R.string.draft_priority_cta, R.drawable.ic_menu_priority_theme_24dp),
    MARK_AS_DONE(5, R.string.note_mark_as_done_cta, R.drawable.ic_check_bold_black_24dp),
    CHANGE_TO_TASK(6, R.string.convert_to_task_cta, R.drawable.ic_calendar_check_black_24dp),
    CHANGE_TO_NOTE(7, R.string.convert_to_note_cta, R.drawable.ic_note_outline_black_24dp),
    PIN_TO_NOTIFICATION(8, R.string.note_pin_to_notification, R.drawable.ic_bell_outline_black_24dp);

    private final int iconRes;
    private final int id;
    private final int titleRes;

    public final int getIconRes() {
        return iconRes;
    }

    public final int getId() {
        return id;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    /**
     * Argument order is id, title resource, icon resource; the fields are declared in a different
     * order.
     */
    SelectionAction(int id, int titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
