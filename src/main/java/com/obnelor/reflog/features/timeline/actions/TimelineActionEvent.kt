/*
 * Actions for the timeline view model: reload its counts and flags, or create an item of a type,
 * prefilled from an optional board item.
 */
package com.obnelor.reflog.features.timeline.actions

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.board.BoardItem

sealed class TimelineActionEvent: Action {
    object ReloadRequested: TimelineActionEvent()
    data class CreateNewItemFab(val mode: TimelineItemType, val timestamp: BoardItem?): TimelineActionEvent()
}
