/*
 * Tests CSV export end to end. It saves three tasks dated 1, 3 and 5 days ago at 09:00, plus one 3
 * days ahead. It then opens the data export screen from settings, confirms the end date in the
 * date picker, picks a date format and exports. The exported file is found in the cache directory
 * under the name the share intent carries as its title. The rows after the header are then checked
 * for count and date form.
 */
package com.obnelor.reflog.features.settings.data

import android.content.Intent
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.settings.scrollToText
import androidx.fragment.app.DialogFragment
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.taskEntity
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExportDataStartTest {

    @Test
    fun threeTasksOfAWeekGiveThreeCsvRowsInTheChosenDateFormat() {
        val today = LocalDate.now()
        val repository = DbNoteRepository.create()
        // Ids become t1, t3 and t5, each dated that many days before today at 09:00 in the system
        // zone.
        listOf(1L, 3L, 5L).forEach {
            repository.saveNote(taskEntity("t$it", today.minusDays(it).atTime(9, 0).atZone(ZoneId.systemDefault())), null, emptyList(), null, null)
        }
        // after the chosen end: not exported
        repository.saveNote(taskEntity("later", today.plusDays(3).atTime(9, 0).atZone(ZoneId.systemDefault())), null, emptyList(), null, null)

        val activity = startApp("taskito://settings").get()
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview) }.scrollToText(activity.getString(R.string.settings_item_data_title)).performClick()
        idle()
        val fragment = waitFor { (activity.topFragment() as? ExportDataFragment)?.takeIf { it.view != null } }
        val screen = fragment.requireView()
        // the end date: today, confirmed in the date picker
        screen.findViewById<View>(R.id.date_before).performClick()
        idle()
        // The picker is a child DialogFragment of the export screen found by its tag; it and its
        // confirm button exist only once it has been shown, hence the waits.
        val picker = waitFor { fragment.childFragmentManager.findFragmentByTag("date_picker") as? DialogFragment }
        waitFor { picker.dialog?.findViewById<View>(com.google.android.material.R.id.confirm_button) }.performClick()
        screen.findViewById<Spinner>(R.id.date_format_spinner).setSelection(4)
        // The count label must read 3 before exporting: the task three days ahead lies after the
        // confirmed end date and is left out.
        waitFor { screen.findText(activity.getString(R.string.export_data_num_logs, "3")) }
        screen.findViewById<View>(R.id.export_csv_cta).performClick()

        val chooser = waitFor { shadowOf(activity).nextStartedActivity }
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The file name comes from EXTRA_TITLE of the wrapped share intent, and `drop(1)` skips
        // the header line.
        val rows = File(activity.cacheDir, share.getStringExtra(Intent.EXTRA_TITLE)!!).readLines().drop(1)
        assertEquals(3, rows.size)
        // The first row is the oldest task, five days back; its first column must equal that date
        // in BASIC_ISO_DATE form.
        assertEquals(today.minusDays(5).format(DateTimeFormatter.BASIC_ISO_DATE), rows[0].substringBefore(","))
    }
}
