/*
 * Actions the notification settings fragment sends to its view model: a reload, one changed
 * option, or one toggled setting.
 */
package com.obnelor.reflog.features.settings.notifications

import com.obnelor.reflog.base.actions.Action

sealed class NotificationEvent: Action {
    object Refresh: NotificationEvent()
    data class UpdateOption(val option: NotificationOption): NotificationEvent()
    data class UpdateQuickAdd(val activated: Boolean): NotificationEvent()
    data class UpdateSnooze(val activated: Boolean): NotificationEvent()
}
