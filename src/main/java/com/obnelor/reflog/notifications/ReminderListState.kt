package com.obnelor.reflog.notifications

import app.ui.util.UiText

/**
 * A notification to post. id and tag identify it for the system; itemId is the stored id it is
 * re-posted from (ResendNotifications) and removed by. snooze, doneAction and dismissible decide
 * which actions it carries; ongoing pins it; fullScreen adds the full-screen alarm; alert plays
 * sound and shows it as new (false when re-posting).
 */
data class ReminderListState(
    val id: Int,
    val tag: String,
    val channelId: String,
    val itemId: String,
    val title: UiText,
    val description: UiText,
    val summary: UiText? = null,
    val entityId: String = "",
    val snooze: ReminderItem? = null,
    val doneAction: NotificationDoneAction? = null,
    val dismissible: Boolean = true,
    val ongoing: Boolean = false,
    val fullScreen: Boolean = false,
    val alert: Boolean = true,
    val smallIcon: Int = 0
) {
    /**
     * Collects the parts of a notification; build() gives the notification.
     */
    class Builder(
        private val id: Int,
        private val tag: String,
        private val channelId: String,
        private val itemId: String,
        private val title: UiText,
        private val description: UiText
    ) {
        var summary: UiText? = null
        var entityId: String = ""
        var snooze: ReminderItem? = null
        var doneAction: NotificationDoneAction? = null
        var dismissible: Boolean = true
        var ongoing: Boolean = false
        var fullScreen: Boolean = false
        var alert: Boolean = true
        var smallIcon: Int = 0

        fun build(): ReminderListState = ReminderListState(
            id = id,
            tag = tag,
            channelId = channelId,
            itemId = itemId,
            title = title,
            description = description,
            summary = summary,
            entityId = entityId,
            snooze = snooze,
            doneAction = doneAction,
            dismissible = dismissible,
            ongoing = ongoing,
            fullScreen = fullScreen,
            alert = alert,
            smallIcon = smallIcon
        )
    }
}
