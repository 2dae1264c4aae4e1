package com.obnelor.reflog.notifications

/**
 * Item id and key carried by a notification's done action.
 */
data class NotificationDoneAction(
    val itemId: String,
    val itemKey: String
)
