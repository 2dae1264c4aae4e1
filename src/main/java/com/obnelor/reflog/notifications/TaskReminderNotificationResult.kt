/*
 * Pairs a reminder notification's state with the notifications to cancel.
 */
package com.obnelor.reflog.notifications

data class TaskReminderNotificationResult(val notification: ReminderListState, val notificationsToDismiss: List<CancelNotificationItem>)
