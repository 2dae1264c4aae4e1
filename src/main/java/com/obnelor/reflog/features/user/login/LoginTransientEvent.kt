/*
 * One-off events from login sync; RestartEvent makes the fragment restart the timeline.
 */
package com.obnelor.reflog.features.user.login

import com.obnelor.reflog.base.events.TransientEvent

sealed class LoginTransientEvent: TransientEvent {
    object RestartEvent: LoginTransientEvent()
}
