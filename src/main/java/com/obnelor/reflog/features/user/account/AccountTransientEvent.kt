/*
 * One-off event saying the user logged out, after which the page goes back.
 */
package com.obnelor.reflog.features.user.account

import com.obnelor.reflog.base.events.TransientEvent

sealed class AccountTransientEvent : TransientEvent {
    object LoggedOut: AccountTransientEvent()
}
