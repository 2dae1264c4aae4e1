/*
 * One-off event the deletion screen answers with a deleted-account message and an app restart.
 */
package com.obnelor.reflog.features.user.account.delete

import com.obnelor.reflog.base.events.TransientEvent

sealed class AccountDeleteEvent: TransientEvent {
    object Dismissed: AccountDeleteEvent()
}
