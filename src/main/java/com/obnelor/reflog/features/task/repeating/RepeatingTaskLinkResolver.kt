/*
 * Maps a deep link to a repeating-task screen. Only a valid link whose host is "repeating_tasks"
 * gives a screen, either the detail route or the task list. Any other link gives null.
 */
package com.obnelor.reflog.features.task.repeating

import app.router.Screen
import com.obnelor.reflog.deeplink.core.Deeplink
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskDetailPath
import com.obnelor.reflog.features.task.repeating.list.RepeatingTaskListScreen

object RepeatingTaskLinkResolver {
    fun resolve(link: Deeplink): Screen<*>? {
        if (link.isValid()) {
            val host = link.host
            if (host == "repeating_tasks") {
                // The path "create" opens the detail route with no id. The path "details" opens
                // the detail route for the given id. Any other path falls back to the list.
                return when (link.path) {
                    "create" -> {
                        return RepeatingTaskDetailPath()
                    }

                    "details" -> {
                        val id = link.queryParams["id"]
                        // For example, "details" with an id that is missing, "" or "  " shows the
                        // list instead of a detail screen.
                        if (!id.isNullOrBlank()) {
                            RepeatingTaskDetailPath(id)
                        } else {
                            RepeatingTaskListScreen()
                        }
                    }
                    else -> RepeatingTaskListScreen()
                }
            }
        }

        return null
    }
}
