package com.obnelor.reflog.notifications;

import java.util.List;

import kotlin.b0.m;

/**
 * Singleton reached through INSTANCE; the private constructor blocks other instances.
 */
public final class NotificationChannelIds {
    public static final NotificationChannelIds INSTANCE = new NotificationChannelIds();

    private NotificationChannelIds() {
    }

    public final List<String> getChannelIds() {
        List channelIds;

        channelIds = m.i(new String[] { "reminders", "task_reminders", "note", "create_task" });
        return channelIds;
    }

}
