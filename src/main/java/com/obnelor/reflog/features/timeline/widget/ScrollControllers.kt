package com.obnelor.reflog.features.timeline.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

enum class SwipeDirection {
    LEFT,
    RIGHT
}

enum class ScrollDirection {
    UP,
    DOWN
}

/**
 * Keeps the timeline list and the selected date in step.
 */
interface TimelineScrollController {
    fun start()
    fun release()

    /**
     * While locked, scroll positions are not reported, so swapping the items does not move the
     * selected date.
     */
    fun lock()
    fun unlock()
    fun setItemCount(count: Int)
    fun scrollToPosition(position: Int, animate: Boolean)
}

/**
 * Reports the first visible position when a user scroll settles, and overscroll at either end.
 */
class RecyclerTimelineScrollController(
    private val recyclerView: RecyclerView,
    private val onScrolledTo: (Int) -> Unit,
    private val onOverscroll: (ScrollDirection) -> Unit
) : TimelineScrollController {

    private var locked = false
    private var itemCount = 0
    private var userScroll = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> userScroll = true
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (userScroll && !locked) {
                        val position = firstVisiblePosition()
                        if (position in 0 until itemCount) {
                            onScrolledTo(position)
                        }
                    }
                    userScroll = false
                }
            }
        }
    }

    private fun firstVisiblePosition(): Int {
        return (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                ?: RecyclerView.NO_POSITION
    }

    override fun start() {
        recyclerView.addOnScrollListener(scrollListener)
        (recyclerView.layoutManager as? OverscrollLayoutManager)?.directionListener = {
            if (!locked) {
                onOverscroll(it)
            }
        }
    }

    override fun release() {
        recyclerView.removeOnScrollListener(scrollListener)
        (recyclerView.layoutManager as? OverscrollLayoutManager)?.directionListener = { }
    }

    override fun lock() {
        locked = true
    }

    override fun unlock() {
        locked = false
    }

    override fun setItemCount(count: Int) {
        itemCount = count
    }

    override fun scrollToPosition(position: Int, animate: Boolean) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager
        if (animate) {
            recyclerView.smoothScrollToPosition(position)
        } else if (manager != null) {
            manager.scrollToPositionWithOffset(position, 0)
        } else {
            recyclerView.scrollToPosition(position)
        }
    }
}

/**
 * Answers a tap on the list itself (not on a row): a row under the point gets the click.
 */
object RecyclerTouch {
    fun consumesTap(recyclerView: RecyclerView, x: Float, y: Float): Boolean {
        val child = recyclerView.findChildViewUnder(x, y) ?: return false
        return child.performClick()
    }
}
