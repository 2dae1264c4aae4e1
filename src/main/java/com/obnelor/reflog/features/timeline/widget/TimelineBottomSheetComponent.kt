/*
 * Builds the timeline options sheet: a timeline/day mode selector, a completed-tasks switch, three
 * navigation rows and a bulk-selection entry. Each control dispatches an action, pushes a screen
 * or starts selection, then closes the sheet. Stored preferences set the controls' starting state.
 * setupTimelineMode is public, so other option selectors can offer the same two modes.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.ui.util.DimensionUtils
import app.ui.util.resourceText
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.settings.PreferencesStore
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.note.unplanned.UnfinishedTasksScreen
import com.obnelor.reflog.features.settings.SettingsScreen
import com.obnelor.reflog.features.timeline.actions.DayModeChanged
import com.obnelor.reflog.features.timeline.actions.ShowCompletedTasksChanged
import com.obnelor.reflog.features.timeline.configuration.ConfigurationNavKey
import com.obnelor.reflog.widgets.OptionSelector
import com.obnelor.reflog.widgets.ViewUtils
import com.obnelor.reflog.widgets.setOnClick
import com.obnelor.reflog.widgets.topsheet.TopSheet
import com.xiayihui.tools.R

fun BaseFragment.showTimelineBottomSheet3(preferences: PreferencesStore,
                                           startBulkSelection: () -> Unit,
                                           dispatch: (Action) -> Unit) {
    val sheet = TopSheet.create(requireContext(), R.layout.timeline_bottom_sheet_3_layout)
    // If the layout has no container, the function returns without showing the sheet.
    val container = sheet.findViewById<ViewGroup>(R.id.bottomsheet_container) ?: return
    val config = preferences.getTimelineConfig()


    container.findViewById<OptionSelector>(R.id.options_selector).setupTimelineMode(dispatch, preferences.isDayModeEnabled()) {
        // The sheet closes 240 ms after the mode action is dispatched, not at once.
        withDelay(240) {
            sheet.dismiss()
        }
    }

    container.findViewById<SwitchCompat>(R.id.config_tasks).apply {
        isChecked = config.showCompletedTasks
        setOnClickListener {
            // Inside the click listener the switch has already toggled, so isChecked is the new
            // state that gets dispatched.
            dispatch(ShowCompletedTasksChanged(isChecked))
            withDelay(240) {
                sheet.dismiss()
            }
        }
    }

    // 20 dp, converted to pixels, is the touch padding applied to each navigation row below.
    val padding = DimensionUtils.dpToPx(requireContext(), 20)

    // A row missing from the layout is skipped. Otherwise a tap pushes its screen onto the current
    // screen, if there is one, and closes the sheet at once.
    listOf(
        R.id.config_item to ConfigurationNavKey(),
        R.id.settings to SettingsScreen(),
        R.id.overdue_item to UnfinishedTasksScreen()
    ).forEach { (id, screen) ->
        sheet.findViewById<TextView>(id)?.let {
            ViewUtils.setTouchPadding(it, padding)
            it.setOnClickListener {
                currentScreen?.pushTo(screen)
                sheet.dismiss()
            }
        }
    }

    sheet.setOnClick(R.id.option_select_multiple) {
        startBulkSelection()
        sheet.dismiss()
    }

    sheet.show()
}

/**
 * dismiss defaults to a no-op, so callers outside a sheet only dispatch the mode change.
 */
fun OptionSelector.setupTimelineMode(dispatch: (Action) -> Unit,
                     isDayMode: Boolean,
                     dismiss: () -> Unit = {}) {
    setOptions(
        OptionSelector.Option("timeline", resourceText(R.string.menu_timeline_mode)) {
            dispatch(DayModeChanged(false))
            dismiss()
        },
        OptionSelector.Option("day", resourceText(R.string.timeline_day_mode_title)) {
            dispatch(DayModeChanged(true))
            dismiss()
        }
    )
    // These keys must match the option keys passed to setOptions above.
    val selected = if (isDayMode) "day" else "timeline"
    setSelected(selected)
}
