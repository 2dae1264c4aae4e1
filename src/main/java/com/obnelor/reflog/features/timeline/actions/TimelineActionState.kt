/*
 * Immutable state for the timeline actions; both counts start at -1 and initialized stays false
 * until the first reload replaces them.
 */
package com.obnelor.reflog.features.timeline.actions

import com.obnelor.reflog.features.board.BoardList2
import org.threeten.bp.ZonedDateTime

data class TimelineActionState(
        val initialized: Boolean = false,
        val totalReminders: Int = -1,
        val totalRepeatingTasks: Int = -1,
        val showBookmarks: Boolean = true,
        val showPlanCta: Boolean = true,
        val timestamp: ZonedDateTime = ZonedDateTime.now(),
        val latestBoardList: BoardList2? = null
)
