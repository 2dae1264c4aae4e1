/*
 * Sealed transient event whose single case, EmptyListItem, carries no data.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.base.events.TransientEvent

sealed class ReminderListItem : TransientEvent {
    object EmptyListItem: ReminderListItem()
}
