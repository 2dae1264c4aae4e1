/*
 * Enumerates the notification channels, each bundling a channel id string, a name and a
 * description as resource-backed UiText, and an integer importance. The id strings are the same
 * literals that NotificationChannelIds returns, apart from backup.
 */
package com.obnelor.reflog.notifications;

import app.ui.util.TextUtilsKt;
import app.ui.util.UiText;
import com.xiayihui.tools.R;

public enum NotificationChannelType {
    /**
     * Importance values are stored as given and exposed only through getImportance; REMINDERS and
     * TASK_REMINDERS share the same value.
     */
    REMINDERS("reminders", TextUtilsKt.resourceText(R.string.generic_reminders_title), TextUtilsKt.resourceText(R.string.notification_channel_reminders_description), 5),
    TASK_REMINDERS("task_reminders", TextUtilsKt.resourceText(R.string.notification_channel_task_reminders_name), TextUtilsKt.resourceText(R.string.notification_channel_task_reminders_description), 5),
    PINNED_NOTES("pinned_notes", TextUtilsKt.resourceText(R.string.notification_channel_pinned_notes_name), TextUtilsKt.resourceText(R.string.notification_channel_pinned_notes_description), 1),
    BACKUP("backup", TextUtilsKt.resourceText(R.string.notification_channel_backup_name), TextUtilsKt.resourceText(R.string.notification_channel_backup_description), 2),
    /**
     * The description reuses a notification customization title string rather than a channel
     * description string.
     */
    CREATE_TASK("create_task", TextUtilsKt.resourceText(R.string.notification_channel_create_task_name), TextUtilsKt.resourceText(R.string.notification_customization_create_task_title), 1);

    private final UiText description;
    private final int importance;
    private final UiText name;
    private final String channelId;

    public final String getChannelId() {
        return channelId;
    }

    public final int getImportance() {
        return importance;
    }

    public final UiText getDescription() {
        return description;
    }

    public final UiText getName() {
        return name;
    }

    /**
     * Argument order is id, name, description, importance, which differs from the order the fields
     * are declared in.
     */
    NotificationChannelType(String channelId, UiText name, UiText description, int importance) {
        this.channelId = channelId;
        this.name = name;
        this.description = description;
        this.importance = importance;
    }
}
