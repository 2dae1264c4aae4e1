/*
 * Builds the extras-only intents that widget rows and buttons send, and decodes them again when
 * they come back as broadcasts. Each builder stores a "type" string plus the keys its handler
 * reads, so a builder and its handler must keep the same key names. handleBroadcast picks a
 * handler by type. Mark-done work goes to MarkDoneUtils, open actions start an activity with the
 * new-task flag, and scroll or reload requests are posted on ResultBus with the widget id.
 */
package com.obnelor.reflog.features.appwidgets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.router.HistoryBundle
import app.ui.util.emptyAsNull
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.broadcasts.MarkDoneUtils
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.nonZeroLongOrNull
import com.obnelor.reflog.datetime.nonZeroOrNull
import com.obnelor.reflog.features.calendar.widgets.StandaloneCalendarEventInstanceActivity
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.reminders.details.ReminderDetailPath
import com.obnelor.reflog.features.timeline.TimelineEntryType
import com.obnelor.reflog.features.timeline.fromType
import com.obnelor.reflog.features.timeline.toType

object BroadcastIntents {

    fun markNoteDoneIntent(id: String, markUndone: Boolean): Intent {
        return buildMarkDoneIntent(id, "note_id", markUndone)
    }

    /**
     * Shared base for the mark-done intents; the caller-given key tells handleMarkDone whether the
     * target is a note ("note_id") or a checklist item ("checklist_item_id").
     */
    private fun buildMarkDoneIntent(id: String, key: String, markUndone: Boolean): Intent {
        return Intent()
                .putExtra("type", "mark_done")
                .putExtra(key, id)
                .putExtra("mark_undone", markUndone)
    }

    /**
     * parentType is stored as its int form from toType so it fits in the extras, and
     * handleMarkDone turns it back with fromType.
     */
    fun markChecklistItemDoneIntent(checklistId: String, itemId: String, parentId: String, parentType: TimelineEntryType, markUndone: Boolean): Intent {
        return buildMarkDoneIntent(itemId, "checklist_item_id", markUndone)
                .putExtra("checklist_id", checklistId)
                .putExtra("parent_id", parentId)
                .putExtra("parent_type", parentType.toType())
    }

    fun openNoteIntent(id: String): Intent {
        return Intent()
            .putExtra("type", "open_note")
            .putExtra("note_id", id)
    }

    fun openReminderIntent(id: String): Intent {
        return Intent()
            .putExtra("type", "open_reminder")
            .putExtra("reminder_id", id)
    }

    /**
     * startAt is multiplied by 1000 before it is stored under "event_start_at", so 1700 is stored
     * as 1700000.
     */
    fun openEventIntent(instanceId: Long, eventId: Long, startAt: Long): Intent {
        return Intent()
            .putExtra("type", "open_event")
            .putExtra("instance_id", instanceId)
            .putExtra("event_id", eventId)
            .putExtra("event_start_at", startAt * 1000)
    }

    fun openDeeplinkIntent(deeplink: String): Intent {
        return Intent()
            .putExtra("type", "open_deeplink")
            .putExtra("deeplink", deeplink)
    }

    /**
     * This builder sets AppWidgetBroadcastReceiver as the component, so the intent reaches the
     * receiver that calls handleBroadcast.
     */
    fun scrollToTodayIntent(context: Context, widgetId: Int): Intent {
        return Intent(context, AppWidgetBroadcastReceiver::class.java)
                .putExtra("type", "scroll_to_today")
                .putExtra("widget_id", widgetId)
    }

    fun handleBroadcast(context: Context, extras: Bundle) {
        // A missing type defaults to an empty string, which matches no branch and is only logged
        // by the else case.
        val type = extras.getString("type", "")
        logDebug { "process broadcast: $type" }

        when (type) {
            "mark_done" -> {
                handleMarkDone(extras)
            }
            "open_note" -> {
                handleOpenNote(context, extras)
            }
            "open_reminder" -> {
                handleOpenReminder(context, extras)
            }

            "open_event" -> {
                handleOpenEvent(context, extras)
            }

            "open_deeplink" -> {
                handleOpenDeeplink(context, extras)
            }

            "scroll_to_today" -> {
                handleScrollToToday(extras)
            }

            "reload" -> {
                handleReload(extras)
            }

            else -> {
                logInfo { "type is not supported: $type" }
            }
        }
    }

    private fun handleMarkDone(extras: Bundle) {
        val markUndone = extras.getBoolean("mark_undone", false)

        // The note id is checked first, so an intent carrying both a note id and checklist extras
        // only marks the note.
        val noteId = extras.getString("note_id", "").emptyAsNull()
        if (noteId != null) {
            MarkDoneUtils.markNoteAsDone(noteId, markUndone)
            return
        }

        val checklistId = extras.getString("checklist_id", "").emptyAsNull()
        val checklistItemId = extras.getString("checklist_item_id", "")?.emptyAsNull()
        val parentId = extras.getString("parent_id", "")?.emptyAsNull()
        val parentType = extras.getInt("parent_type", 0).nonZeroOrNull()

        // All four checklist values must be present or nothing happens; a parent type code that
        // fromType cannot map also ends here without an error.
        if (checklistId == null || checklistItemId == null || parentId == null || parentType == null) {
            return
        }

        val type = fromType(parentType) ?: return

        MarkDoneUtils.markChecklistAsDone(checklistId, checklistItemId, parentId, type, markUndone)
    }

    private fun handleOpenNote(context: Context, extras: Bundle) {
        val noteId = extras.getString("note_id", "").emptyAsNull()
        if (noteId != null) {
            // Builds a navigation history holding the note route and hands it to MainActivity
            // under "bundled_history", with "type" set to open_note as well.
            val history = HistoryBundle()
            history.add(NoteRoute(noteId))
            val intent = Intent(context, MainActivity::class.java)
                    .putExtra("bundled_history", history.toBundle())
                    .putExtra("type", "open_note")
            // FLAG_ACTIVITY_NEW_TASK is required because this context belongs to a receiver, not
            // an activity; starting an activity from it without the flag throws.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private fun handleOpenReminder(context: Context, extras: Bundle) {
        // Same flow as handleOpenNote but with ReminderDetailPath; a missing or empty id opens
        // nothing.
        val reminderId = extras.getString("reminder_id", "").emptyAsNull()
        if (reminderId != null) {
            logDebug { "reminder id: $reminderId" }
            val history = HistoryBundle()
            history.add(ReminderDetailPath(reminderId))
            val intent = Intent(context, MainActivity::class.java)
                    .putExtra("bundled_history", history.toBundle())
                    .putExtra("type", "open_reminder")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private fun handleOpenEvent(context: Context, extras: Bundle) {
        val instanceId = extras.getLong("instance_id", 0).nonZeroLongOrNull()
        val eventId = extras.getLong("event_id", 0).nonZeroLongOrNull()
        val eventStartAt = extras.getLong("event_start_at", 0).nonZeroLongOrNull()

        // All three values must pass the null check, though only the instance id is forwarded to
        // StandaloneCalendarEventInstanceActivity.
        if (instanceId != null && eventId != null && eventStartAt != null) {
            val intent = Intent(context, StandaloneCalendarEventInstanceActivity::class.java)
                    .putExtra("calendar_event_instance_id", instanceId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

        }
    }

    private fun handleOpenDeeplink(context: Context, extras: Bundle) {
        // The deeplink string is passed to MainActivity unchanged; unlike the note and reminder
        // paths, no "type" extra is added.
        val deeplink = extras.getString("deeplink", "")
                .emptyAsNull() ?: return

        val intent = Intent(context, MainActivity::class.java)
                .putExtra("deeplink", deeplink)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun handleScrollToToday(extras: Bundle) {
        // A missing widget id becomes 0. The event name "scroll_today" differs from the broadcast
        // type "scroll_to_today", so listeners must subscribe to the former.
        val widgetId = extras.getInt("widget_id", 0)
        ResultBus.getDefault().post("scroll_today", AnalyticsParams.forWidget(widgetId))
    }

    private fun handleReload(extras: Bundle) {
        // Works like handleScrollToToday but posts "reload"; no view is updated here directly.
        val widgetId = extras.getInt("widget_id", 0)
        ResultBus.getDefault().post("reload", AnalyticsParams.forWidget(widgetId))
    }
}
