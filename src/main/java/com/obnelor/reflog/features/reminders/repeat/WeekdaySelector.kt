/*
 * Shows weekday toggles with a header and a live count of selected days. All three views appear
 * only in WEEKLY mode.
 */
package com.obnelor.reflog.features.reminders.repeat

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.util.fadeOut
import app.ui.util.show
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.details.SelectDaysContainer
import com.xiayihui.tools.R

class WeekdaySelector(context: Context, root: View) {
    private val headerView: TextView = root.findViewById(R.id.select_days_header)
    private val daysContainer: SelectDaysContainer = root.findViewById(R.id.select_days_container)
    private val infoView: TextView = root.findViewById(R.id.select_day_info)

    init {
        daysContainer.setInstantCallback {
            // The count is the sum of the callback's list. With 0/1 flags, for example,
            // [1,0,1,0,0,0,0] gives 2 and selects the "other" string with 2 filled in.
            val numDays = it.sum()
            infoView.text = when (numDays) {
                0 -> context.getString(R.string.reminder_num_days_selected_0)
                1 -> context.getString(R.string.reminder_num_days_selected_1)
                else -> context.getString(R.string.reminder_num_days_selected_other, numDays)
            }
        }
    }

    fun getSelectedDays(): List<Int> {
        return daysContainer.getSelectedDays()
    }

    private fun setControlsVisible(visible: Boolean) {
        headerView.show(visible)
        daysContainer.show(visible)
        infoView.show(visible)
    }

    /**
     * Visibility is set before the days, and the days are written even when hidden, so the
     * selection is already in place when the mode later becomes WEEKLY.
     */
    fun update(mode: RepeatMode, weekdays: List<Int>) {
        setControlsVisible(mode == RepeatMode.WEEKLY)
        daysContainer.setDays(weekdays)
    }

    /**
     * Fades out only the days container. The header and info text keep their current visibility.
     */
    fun reset() {
        daysContainer.fadeOut()
    }
}
