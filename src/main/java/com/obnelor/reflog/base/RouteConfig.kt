package com.obnelor.reflog.base

import app.router.RootStack
import com.obnelor.reflog.features.board.BoardScreenKey
import com.obnelor.reflog.features.note.unplanned.UnplannedTasksPath
import com.obnelor.reflog.features.timeline.TimelineScreen
import com.obnelor.reflog.features.user.UserPageEntry

/**
 * The four roots of the bottom bar. The timeline root starts with the timeline: a new user's splash
 * replaces it, and screens from a deep link or a bundled history go on top of it.
 */
object RouteConfig {

    fun create(): Map<String, RootStack> {
        return linkedMapOf(
            "timeline" to RootStack(TimelineScreen()),
            "board" to RootStack().apply { push(BoardScreenKey()) },
            "unplanned_tasks" to RootStack().apply { push(UnplannedTasksPath()) },
            "settings" to RootStack().apply { push(UserPageEntry()) }
        )
    }
}
