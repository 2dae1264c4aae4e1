package com.obnelor.reflog.base

import app.router.RootStack
import com.obnelor.reflog.features.board.BoardScreenKey
import com.obnelor.reflog.features.note.unplanned.UnplannedTasksPath
import com.obnelor.reflog.features.user.UserPageEntry

/**
 * The four roots of the bottom bar. The timeline root starts empty: MainActivity seeds it with
 * the splash or the timeline.
 */
object RouteConfig {

    fun create(): Map<String, RootStack> {
        return linkedMapOf(
            "timeline" to RootStack(),
            "board" to RootStack().apply { push(BoardScreenKey()) },
            "unplanned_tasks" to RootStack().apply { push(UnplannedTasksPath()) },
            "settings" to RootStack().apply { push(UserPageEntry()) }
        )
    }
}
