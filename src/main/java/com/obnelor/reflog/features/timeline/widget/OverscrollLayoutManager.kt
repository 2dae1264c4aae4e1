/*
 * Reports overscroll at the ends of the list. After each vertical scroll it compares the requested
 * distance with what the linear layout actually consumed. It then calls directionListener once per
 * overscroll stretch with the direction of the leftover.
 */
package com.obnelor.reflog.features.timeline.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class OverscrollLayoutManager(context: Context): LinearLayoutManager(context) {

    /**
     * Defaults to a no-op, so scrolling works before any listener is set.
     */
    var directionListener: (ScrollDirection) -> Unit = EmptyListener
    private var scrolledUp = false
    private var scrolledDown = false

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        // Example: dy = -30 at the top with 0 consumed leaves -30, which is an upward overscroll,
        // while a fully consumed scroll leaves 0.
        val unconsumed = dy - scrolled

        when {
            unconsumed < 0 -> {
                if (!scrolledUp) {
                    directionListener(ScrollDirection.UP)
                }
                scrolledUp = true
                scrolledDown = false
            }

            unconsumed > 0 -> {
                if (!scrolledDown) {
                    directionListener(ScrollDirection.DOWN)
                }
                scrolledDown = true
                scrolledUp = false
            }

            else -> {
                // A fully consumed scroll clears both flags, so the next overscroll in either
                // direction fires the listener again.
                scrolledUp = false
                scrolledDown = false
            }
        }

        return scrolled
    }

    private object EmptyListener: (ScrollDirection) -> Unit {
        override fun invoke(p1: ScrollDirection) {
            // do nothing
        }
    }
}
