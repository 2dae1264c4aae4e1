/*
 * Applies priority actions to any state type through the supplied map function.
 */
package com.obnelor.reflog.priority

class PriorityReducer<STATE>(private val map: (STATE, Priority) -> STATE) {
    fun reduce(state: STATE, action: PriorityAction): STATE {
        return when (action) {
            is PriorityAction.UpdatePriority -> map(state, action.priority)
        }
    }
}
