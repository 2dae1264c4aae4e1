/*
 * Maps a deep link to a screen: invalid links and hosts other than "reminders" give null, "create"
 * opens a detail path with no id, "details" opens the detail for a non-blank id query parameter
 * and otherwise the list, and any other path opens the reminder list.
 */
package com.obnelor.reflog.features.reminders

import app.router.Screen
import com.obnelor.reflog.deeplink.core.Deeplink
import com.obnelor.reflog.features.reminders.details.ReminderDetailPath
import com.obnelor.reflog.features.reminders.list.ReminderListScreen

object ReminderDeepLinkResolver {
    fun resolve(link: Deeplink): Screen<*>? {
        if (!link.isValid()) {
            return null
        }

        if (link.host == "reminders") {
            return when {
                link.path == "create" -> ReminderDetailPath(null)
                link.path == "details" -> {
                    val id = link.queryParams["id"]
                    if (id.isNullOrBlank()) {
                        ReminderListScreen()
                    } else {
                        ReminderDetailPath(id)
                    }
                }
                else -> ReminderListScreen()
            }
        }

        return null
    }
}
