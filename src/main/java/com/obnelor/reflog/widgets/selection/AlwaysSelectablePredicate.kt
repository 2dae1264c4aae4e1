/*
 * Lets every row position and every string key be selected.
 */
package com.obnelor.reflog.widgets.selection

class AlwaysSelectablePredicate : SelectionPredicate<String>() {
    override fun canSelectPosition(position: Int) = true
    override fun canSelectKey(key: String) = true
}
