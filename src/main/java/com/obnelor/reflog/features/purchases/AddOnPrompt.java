/*
 * Upsell prompts, each naming the AddOn it sells and the string resource for its dialog text.
 * Several prompts may share one add-on: REMINDERS and TASK_REMINDERS both point to AddOn.REMINDERS
 * but show different text, so code that needs the add-on must go through getAddOn rather than
 * match prompt names.
 */
package com.obnelor.reflog.features.purchases;

import com.xiayihui.tools.R;

public enum AddOnPrompt {
    THEMES(AddOn.THEMES, R.string.themes_add_on_dialog_content),
    REMINDERS(AddOn.REMINDERS, R.string.reminder_add_on_dialog_content),
    TASK_REMINDERS(AddOn.REMINDERS, R.string.task_reminder_add_on_dialog_content),
    ORGANIZER(AddOn.ORGANIZER, R.string.board_list_add_on_dialog_content),
    CALENDAR(AddOn.CALENDAR, R.string.calendar_add_on_dialog_content),
    REPEATING_TASKS(AddOn.REPEATING_TASKS, R.string.repeating_task_add_on_dialog_content);

    private final AddOn addOn;
    private final Integer contentRes;

    AddOnPrompt(AddOn addOn, Integer contentRes) {
        this.addOn = addOn;
        this.contentRes = contentRes;
    }

    public final AddOn getAddOn() {
        return this.addOn;
    }

    public final Integer getContentRes() {
        return this.contentRes;
    }
}
