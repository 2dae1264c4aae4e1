/*
 * Identifies a notification to cancel by id and optional tag, plus an optional item id.
 */
package com.obnelor.reflog.notifications

data class CancelNotificationItem(
    val id: Int,
    val tag: String?,
    val itemId: String?
)
