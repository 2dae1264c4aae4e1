/*
 * Wires the floating action menu to the timeline view model. It binds four item types to the
 * anchor, turns a tapped entry's summary into a create action stamped with the board item current
 * at tap time, and enables the bookmark entry from each initialized state. Expansion is forwarded
 * to expandedListener.
 */
package com.obnelor.reflog.features.timeline.actions

import android.view.View
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.widgets.FabMenu

class TimelineFabController(
        fragment: BaseFragment,
        private val fabMenu: FabMenu,
        anchor: View,
        viewModel: TimelineActionViewModel,
        timestamp: () -> BoardItem?
) {

    var expandedListener: () -> Unit = { }

    private val fabModes = listOf(
            TimelineItemType.TASK,
            TimelineItemType.NOTE,
            TimelineItemType.REPEATING_TASK,
            TimelineItemType.BOOKMARK
    )

    init {
        // States before the first reload completes are ignored, leaving the bookmark entry as is.
        viewModel.observeState(fragment.viewLifecycleOwner) {
            if (it != null && it.initialized) {
                syncBookmarks(it)
            }
        }

        fabMenu.bindAnchor(anchor, fabModes)
        // Summaries that map to no type are dropped.
        fabMenu.onAction = {
            val mode = it.summary.timelineActionMode()
            if (mode != null) {
                viewModel.dispatch(TimelineActionEvent.CreateNewItemFab(mode, timestamp()))
            }
        }
        fabMenu.onExpanded = {
            expandedListener()
        }
    }

    private fun syncBookmarks(state: TimelineActionState) {
        fabMenu.setItemEnabled(TimelineItemType.BOOKMARK, state.showBookmarks)
    }

    fun isExpanded(): Boolean {
        return fabMenu.isExpanded()
    }

    /**
     * Toggles rather than forcing closed, so call it only when isExpanded returns true.
     */
    fun collapse() {
        fabMenu.toggle()
    }
}
