/*
 * Allows selection only of adapter rows that are Labeled, checked either by position or by key.
 */
package com.obnelor.reflog.features.timeline.widget

import com.obnelor.reflog.widgets.recycler.Labeled
import com.obnelor.reflog.widgets.selection.SelectionPredicate

class TimelineSelectionPredicate(private val adapter: TimelineAdapter) : SelectionPredicate<String>() {
    override fun canSelectPosition(position: Int): Boolean {
        return adapter.getItem(position) is Labeled
    }

    override fun canSelectKey(key: String): Boolean {
        // An empty key is always accepted; an unknown key maps to -1 and is refused.
        if (key.isEmpty()) {
            return true
        }

        val position = adapter.getPositionForKey(key)
        return position >= 0 && adapter.getItem(position) is Labeled
    }

}
