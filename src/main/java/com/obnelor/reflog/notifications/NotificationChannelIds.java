/*
 * Singleton returning four notification channel ids as a list; these match NotificationChannelType
 * channel ids, except that backup is not included.
 */
package com.obnelor.reflog.notifications;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NotificationChannelIds {
    public static final NotificationChannelIds INSTANCE = new NotificationChannelIds();

    private NotificationChannelIds() {
    }

    public final List<String> getChannelIds() {
        List channelIds;

        channelIds = CollectionsKt.listOf(new String[] { "reminders", "task_reminders", "pinned_notes", "create_task" });
        return channelIds;
    }

}
