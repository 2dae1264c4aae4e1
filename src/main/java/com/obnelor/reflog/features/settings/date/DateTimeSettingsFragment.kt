/*
 * Settings screen that shows the current first day of the week and lets the user change it.
 * onCreateView inflates the layout, and onViewCreated binds the toolbar, caches the label view and
 * wires the row click. The picker then writes the choice to shared preferences under
 * "week_starts_on" and refreshes the label from getWeekStart.
 */
package com.obnelor.reflog.features.settings.date

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.widgets.picker.ChipPicker
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import org.threeten.bp.DayOfWeek

class DateTimeSettingsFragment: BaseFragment() {
    private lateinit var weekStartsOnValue: TextView

    override fun getScreenName(): String {
        return "date time settings"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.bindFragment(this)

        // This lateinit field must be assigned before updateWeekStartsLabel runs below.
        weekStartsOnValue = view.findViewById(R.id.week_starts_value)
        view.findViewById<View>(R.id.week_starts_container).setOnClickListener {
            showWeekStartPicker()
        }

        updateWeekStartsLabel()
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.date_time_settings_screen_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.date_time_settings_screen_layout, container, false)
    }

    private fun updateWeekStartsLabel() {
        weekStartsOnValue.text = DateFormatter.getInstance().formatDayName(requireContext().getWeekStart())
    }

    private fun showWeekStartPicker() {
        val dateFormatter = DateFormatter.getInstance()
        // Only these three days are offered, and each option id is the ISO DayOfWeek number, for
        // example MONDAY is 1, SATURDAY is 6 and SUNDAY is 7.
        val options = listOf(DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.SATURDAY).map {
            ChipPicker.OptionItem(
                    id = it.value,
                    title = dateFormatter.formatDayName(it)
            )
        }

        val weekStart = requireContext().getWeekStart()
        // The current week start's number marks which chip starts selected, and the title is left
        // empty.
        ChipPicker.showOptionPicker(requireContext(), "", options, weekStart.value) { selected ->
            if (selected.id in 1..7) {
                SharedPreferencesSettings.getInstance().putInt("week_starts_on", selected.id)
                updateWeekStartsLabel()
            }
        }
    }
}
