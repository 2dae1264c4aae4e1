/*
 * Builds the PendingIntents for widget and notification actions, each with FLAG_IMMUTABLE and
 * FLAG_UPDATE_CURRENT. Two of them start MainActivity, and one sends a dismiss broadcast.
 */
package com.obnelor.reflog.features.appwidgets

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.router.HistoryBundle
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.notifications.NotificationActionHandler
import com.obnelor.reflog.notifications.NotificationDismissBroadcastReceiver
import org.threeten.bp.LocalDate

object WidgetPendingIntents {
    /**
     * The date is taken when this is called, so the intent keeps that date until it is rebuilt.
     * FLAG_UPDATE_CURRENT then replaces the stored extras with fresh ones.
     */
    fun getMainActivityPendingIntent(context: Context, requestCode: Int, todayOnly: Boolean): PendingIntent {
        return Intent(context, MainActivity::class.java).let {
            // The history bundle makes the app open with a NoteRoute whose date comes from
            // LocalDate.now().
            it.putExtra("bundled_history", HistoryBundle().apply {
                add(NoteRoute(extras = NoteExtras(date = LocalDate.now())))
            }.toBundle())
            PendingIntent.getActivity(context, requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }

    fun getDismissPendingIntent(context: Context, requestCode: Int, tag: String, extra: String?): PendingIntent {
        val intent = Intent(context, NotificationDismissBroadcastReceiver::class.java)
        // The same requestCode goes into the extras and also keys the PendingIntent, so dismiss
        // intents with different codes do not overwrite each other's tag and extra.
        NotificationActionHandler.putDismissExtras(intent, requestCode, tag, extra)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun getOpenAppPendingIntent(context: Context, requestCode: Int): PendingIntent {
        // Carries no extras, so the app opens on its default screen.
        return PendingIntent.getActivity(context, requestCode, Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
