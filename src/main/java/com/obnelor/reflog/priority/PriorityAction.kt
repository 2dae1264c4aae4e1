/*
 * The one action that sets a new priority on a state.
 */
package com.obnelor.reflog.priority

import com.obnelor.reflog.base.action.Action

sealed class PriorityAction: Action {
    data class UpdatePriority(val priority: Priority): PriorityAction()
}
