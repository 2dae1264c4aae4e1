/*
 * Defines the actions the list view model accepts; Empty is the sole event, dispatched when the
 * fragment's view is created.
 */
package com.obnelor.reflog.features.task.repeating.list

import com.obnelor.reflog.base.actions.Action

sealed class RepeatingTaskListEvent: Action {
    object Empty: RepeatingTaskListEvent()
}
