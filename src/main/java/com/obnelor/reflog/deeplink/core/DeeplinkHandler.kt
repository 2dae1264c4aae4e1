/*
 * Turns an incoming Uri into an app Screen for navigation and reports each outcome to Analytics.
 * resolve checks the scheme, parses the Uri with toDeeplink, then asks createScreen for a
 * destination. Only when no screen matches does it try handleStoreLink, which opens the Play Store
 * as a side effect and yields no screen. createScreen maps each host either to a fixed screen or
 * to a feature resolver that receives the whole Deeplink.
 */
package com.obnelor.reflog.deeplink.core

import android.content.Context
import android.net.Uri
import app.router.Screen
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.openPlayStore
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRequest
import com.obnelor.reflog.features.board.BoardScreenKey
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NotePath
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.unplanned.UnplannedNotesPath
import com.obnelor.reflog.features.note.unplanned.UnplannedTasksPath
import com.obnelor.reflog.features.purchases.PurchaseDeepLinkHandler
import com.obnelor.reflog.features.reminders.ReminderDeepLinkResolver
import com.obnelor.reflog.features.settings.SettingsRouter
import com.obnelor.reflog.features.settings.themes.ThemePage
import com.obnelor.reflog.features.tags.TagDeepLinkHandler
import com.obnelor.reflog.features.task.repeating.RepeatingTaskLinkResolver
import com.obnelor.reflog.features.user.UserPageEntry
import com.obnelor.reflog.features.user.account.AccountDeepLinkHandler
import com.obnelor.reflog.modules.statistics.StatisticsDeepLinkHandler
import com.obnelor.reflog.bookmark.support.DeepLinkRouter
import com.google.firebase.crashlytics.FirebaseCrashlytics

object DeeplinkHandler {

    /**
     * Returns true only when the link was handled here; any other host, or an invalid link,
     * returns false so the caller can record a failure.
     */
    private fun handleStoreLink(context: Context, deeplink: Deeplink): Boolean {
        if (!deeplink.isValid()) {
            return false
        }

        return when (deeplink.host) {
            "play_store" -> {
                context.openPlayStore()
                true
            }
            else -> false
        }
    }

    /**
     * Returns null both for rejected links and for a handled Play Store link, so null alone does
     * not mean failure; the tracked event tells them apart.
     */
    fun resolve(context: Context, uri: Uri): Screen<*>? {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Missing parts become empty strings so logs and analytics never see null; an empty scheme
        // then fails the check below.
        val scheme = uri.scheme ?: ""
        val host = uri.host ?: ""

        // Only the "taskito" scheme is accepted; "https", for example, is logged to Crashlytics
        // and tracked as an unsupported scheme.
        if (scheme != "taskito") {
            logInfo { "Unsupported scheme: $scheme" }
            crashlytics.log("Deeplink: unsupported scheme: $scheme")
            Analytics.track(AnalyticsEvent.deeplinkFailed(scheme, host, "unsupported scheme"))
            return null
        }

        logDebug { "${uri.scheme}://${uri.host}, ${uri.path}, ${uri.pathSegments}, ${uri.authority}, ${uri.query}" }

        val deeplink = uri.toDeeplink()

        if (!deeplink.isValid()) {
            Analytics.track(AnalyticsEvent.deeplinkFailed(deeplink.scheme, deeplink.host, "invalid deeplink"))
            return null
        }

        val screen = createScreen(deeplink)
        if (screen != null) {
            Analytics.track(AnalyticsEvent.deeplinkResolved(scheme, host))
            return screen
        }

        // Reached only when createScreen found no screen, so "play_store" is tried only after
        // every mapped host.
        if (handleStoreLink(context, deeplink)) {
            Analytics.track(AnalyticsEvent.deeplinkResolved(scheme, host))
        } else {
            Analytics.track(AnalyticsEvent.deeplinkFailed(scheme, host, "unsupported host"))
        }
        return null
    }

    /**
     * Repeats the validity and scheme checks so it can be called directly with a Deeplink that did
     * not pass through resolve.
     */
    fun createScreen(deeplink: Deeplink): Screen<*>? {
        if (!deeplink.isValid()) {
            return null
        }

        if (deeplink.scheme != "taskito") {
            return null
        }

        // Unknown hosts yield null.
        return when (deeplink.host) {
            "add_ons" -> PurchaseDeepLinkHandler.resolve(deeplink)

            "tags" -> TagDeepLinkHandler.resolve(deeplink)
            "statistics" -> StatisticsDeepLinkHandler.resolve(deeplink)
            "themes" -> ThemePage()
            "workspace" -> UserPageEntry()
            "account" -> AccountDeepLinkHandler.resolveLink(deeplink)
            "calendars" -> CalendarSyncRequest()

            "board" -> BoardScreenKey()
            "create_task" -> NotePath(extras = NoteExtras(type = NoteType.TASK))
            "create_note" -> NotePath(extras = NoteExtras(type = NoteType.LOG))
            "unplanned_notes" -> UnplannedNotesPath()
            "unplanned_tasks" -> UnplannedTasksPath()
            "repeating_tasks" -> RepeatingTaskLinkResolver.resolve(deeplink)
            "reminders" -> ReminderDeepLinkResolver.resolve(deeplink)
            "templates" -> DeepLinkRouter.route(deeplink)
            "settings" -> SettingsRouter.createScreen(deeplink)
            else -> null
        }
    }
}
