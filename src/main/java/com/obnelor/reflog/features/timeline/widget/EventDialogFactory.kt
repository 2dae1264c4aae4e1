/*
 * Builds the bottom sheet for one imported calendar event. The views are filled once from the
 * CalendarEventInstance. One option marks the event done through the CalendarEventSaver, and the
 * other hands the event to a calendar app. The sheet is returned unshown.
 */
package com.obnelor.reflog.features.timeline.widget

import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import app.ui.util.show
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.calendar.sync.CalendarEventSaver
import com.obnelor.reflog.features.calendar.sync.formatDuration
import com.obnelor.reflog.features.calendar.sync.getTitle
import com.obnelor.reflog.features.calendar.sync.supportsActions
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.xiayihui.tools.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The sheet of one imported calendar event: title, time, calendar, and the actions "done" and
 * "open in calendar".
 */
object EventDialogFactory {

    /**
     * The caller has to call show() on the result. onStatusChanged runs only from the done option,
     * after updateEventStatus has returned.
     */
    fun create(
        context: Context,
        instance: CalendarEventInstance,
        saver: CalendarEventSaver,
        onStatusChanged: () -> Unit = {}
    ): BottomSheetDialog {
        val sheet = BottomSheetFactory.create(context, R.layout.calendar_event_dialog_layout)

        // Each lookup uses ?., so if the layout lacks one of these views, that step is skipped.
        sheet.findViewById<TextView>(R.id.title)?.text = instance.getTitle(context)
        sheet.findViewById<TextView>(R.id.time)?.text = instance.formatDuration(DateFormatter.getInstance())
        sheet.findViewById<TextView>(R.id.calendar_name)?.text = instance.calendarName
        // A null description becomes empty text. The view is hidden when the description is null
        // or blank, so whitespace-only text never shows.
        sheet.findViewById<TextView>(R.id.description)?.let {
            it.text = instance.description ?: ""
            it.show(!instance.description.isNullOrBlank())
        }

        sheet.findViewById<View>(R.id.option_done)?.let { done ->
            done.show(instance.supportsActions())
            done.setOnClickListener {
                // The update runs in a coroutine on the main dispatcher. The callback and the
                // dismiss come after it, so the caller reacts only once the new status has been
                // written.
                GlobalScope.launch(Dispatchers.Main) {
                    saver.updateEventStatus(instance, true)
                    onStatusChanged()
                    sheet.dismiss()
                }
            }
        }

        sheet.findViewById<View>(R.id.option_open)?.setOnClickListener {
            // The event is addressed by its id appended to the events content URI. Begin and end
            // are sent as epoch milliseconds built from whole seconds, so 90 s becomes 90000 and
            // any fraction of a second is lost.
            val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, instance.eventId)
            val intent = Intent(Intent.ACTION_VIEW, uri)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, instance.start.toEpochSecond() * 1000L)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, instance.end.toEpochSecond() * 1000L)
            // When no app handles the intent, the exception is swallowed and the sheet still
            // closes.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // no calendar app to show it
            }
            sheet.dismiss()
        }

        return sheet
    }
}
