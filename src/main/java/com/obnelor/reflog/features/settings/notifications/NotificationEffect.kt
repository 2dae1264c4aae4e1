/*
 * Side effects the notification settings screen can emit; only NoEffect exists.
 */
package com.obnelor.reflog.features.settings.notifications

import com.obnelor.reflog.base.events.TransientEvent

sealed class NotificationEffect: TransientEvent {
    object NoEffect: NotificationEffect()
}
