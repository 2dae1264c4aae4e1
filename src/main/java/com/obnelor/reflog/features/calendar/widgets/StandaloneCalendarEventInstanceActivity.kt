/*
 * Reads an event instance id from the launching intent, loads that instance from the calendar
 * repository inside a coroutine on the main dispatcher, and shows it in a dialog from
 * EventDialogFactory. The dialog gets a CalendarEventSaver that wraps the calendar and note
 * repositories. The activity finishes when the id is absent, when no instance is found, or when
 * the dialog is dismissed. The launched job is kept so onDestroy can cancel a load still in
 * progress.
 */
package com.obnelor.reflog.features.calendar.widgets

import android.content.Intent
import android.os.Bundle
import com.obnelor.reflog.BaseActivity
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.datetime.nonZeroLongOrNull
import com.obnelor.reflog.features.calendar.sync.CalendarEventSaver
import com.obnelor.reflog.features.settings.themes.ActivityThemeApplier
import com.obnelor.reflog.features.timeline.widget.EventDialogFactory
import com.xiayihui.tools.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/*
        Shows a single calendar event instance in a dialog and finishes once the dialog is dismissed
*/

class StandaloneCalendarEventInstanceActivity: BaseActivity() {
    /**
     * Holds the running load so onDestroy can cancel it; null before setupEvent launches it and
     * after destruction.
     */
    private var loadJob: Job? = null

    override fun onDestroy() {
        loadJob?.cancel()
        loadJob = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        ActivityThemeApplier.applyTheme(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.standalone_activity_to_show_bottom_sheet)
        setupEvent(intent)
    }

    private fun setupEvent(intent: Intent?) {
        // A missing extra falls back to the 0 default before nonZeroLongOrNull is applied; a null
        // intent gives a null id directly.
        val eventInstanceId = intent?.getLongExtra("calendar_event_instance_id",
                0L)?.nonZeroLongOrNull()

        if (eventInstanceId == null) {
            finishAfterTransition()
            return
        }

        val calendarRepo = DbCalendarRepository.create()
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            val eventInstance = calendarRepo.getEventInstance(eventInstanceId)

            if (eventInstance == null) {
                finishAfterTransition()
                return@launch
            }

            // The saver is only built once an instance exists, so nothing is created for the
            // early-finish paths.
            val saver = CalendarEventSaver(calendarRepo, DbNoteRepository.create())
            EventDialogFactory.create(this@StandaloneCalendarEventInstanceActivity, eventInstance, saver)
                    .apply {
                        // Dismissing the dialog also closes the host activity, so no empty screen
                        // is left behind.
                        setOnDismissListener { this@StandaloneCalendarEventInstanceActivity.finishAfterTransition() }
                    }
                    .show()
        }
    }
}
