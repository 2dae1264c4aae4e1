/*
 * Turns a BannerAction into its effect: actions that need an Android Context run against the
 * router's activity, the rest push a freshly built screen onto the router, and NO_ACTION only
 * writes a debug log. With a null router every action other than NO_ACTION does nothing.
 */
package com.obnelor.reflog.banners

import android.content.Context
import app.router.Router
import app.router.Screen
import com.obnelor.reflog.datetime.exhaustive
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.openPlaystore
import com.obnelor.reflog.datetime.shareApp
import com.obnelor.reflog.features.bookmarks.list.BookmarkListRoute
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRequest
import com.obnelor.reflog.features.note.grouping.MoveUnfinishedTasks
import com.obnelor.reflog.features.reminders.list.ReminderListScreen
import com.obnelor.reflog.features.settings.notifications.NotificationsSettingsScreen
import com.obnelor.reflog.features.settings.themes.ThemePage
import com.obnelor.reflog.features.timeline.configuration.ConfigurationNavKey

class BannerActionDispatcher {

    /**
     * Runs block with the activity as receiver, so Context extensions such as openPlaystore and
     * shareApp resolve against it; skipped when the router or its activity is null.
     */
    private fun withActivityContext(router: Router?, block: Context.() -> Unit) {
        router?.activity?.run(block)
    }

    private fun openScreen(router: Router?, screen: Screen<*>) {
        router?.navigateTo(screen)
    }

    /**
     * Reading .exhaustive off the when makes it an expression, so Kotlin requires a branch for
     * every BannerAction value and a new constant will not compile until it is handled here.
     */
    fun dispatch(action: BannerAction, router: Router?) {
        when (action) {
            BannerAction.OPEN_PLAYSTORE -> withActivityContext(router) {
                openPlaystore()
            }

            BannerAction.OPEN_THEMES -> openScreen(router, ThemePage())

            BannerAction.SHARE_APP -> withActivityContext(router) {
                shareApp()
            }

            BannerAction.MOVE_UNFINISHED_TASKS -> openScreen(router, MoveUnfinishedTasks.create())

            BannerAction.OPEN_REMINDERS_LIST -> openScreen(router, ReminderListScreen())

            BannerAction.OPEN_BOOKMARKS_LIST -> openScreen(router, BookmarkListRoute())

            BannerAction.OPEN_TIMELINE_OPTIONS -> openScreen(router, ConfigurationNavKey())

            BannerAction.OPEN_NOTIFICATION_OPTIONS -> openScreen(router, NotificationsSettingsScreen())

            BannerAction.OPEN_CALENDAR_IMPORT -> openScreen(router, CalendarSyncRequest())

            BannerAction.NO_ACTION -> {
                logDebug {
                    "NO_ACTION dispatched. "
                }
            }
        }.exhaustive
    }
}
