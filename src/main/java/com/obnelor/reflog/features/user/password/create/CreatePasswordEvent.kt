/*
 * The single one-off event, which tells the screen to show its result dialog.
 */
package com.obnelor.reflog.features.user.password.create

import com.obnelor.reflog.base.events.TransientEvent

sealed class CreatePasswordEvent: TransientEvent {
    object ShowResultEvent: CreatePasswordEvent()
}
