/*
 * Shows a bottom-sheet picker of widget modes for one widget id taken from the launching intent,
 * with the stored mode preselected. createIntent builds that intent. onCreate applies the theme,
 * sets the host layout and opens the picker. Picking an option stores the chosen mode in shared
 * settings, redraws that widget and finishes, in that order; cancelling just finishes.
 */
package com.obnelor.reflog.features.appwidgets.configure

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obnelor.reflog.BaseActivity
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.features.appwidgets.LogsWidgetProvider
import com.obnelor.reflog.features.appwidgets.WidgetMode
import com.obnelor.reflog.features.appwidgets.widgetModeFromId
import com.obnelor.reflog.features.settings.themes.ActivityThemeApplier
import com.obnelor.reflog.widgets.options.OptionPicker
import com.xiayihui.tools.R

class TimelineWidgetModeSelectorActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityThemeApplier.applyTheme(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.standalone_activity_to_show_bottom_sheet)

        showModeDialog(intent)
    }

    private fun showModeDialog(intent: Intent?) {
        // The -1 default marks a missing extra. When the chain yields null, the activity closes
        // and returns before reading any settings.
        val widgetId = intent?.getIntExtra("widget_id", -1)?.nonNegativeOrNull()
                ?: kotlin.run {
                    finishAfterTransition()
                    return
                }

        val preferences = SharedPreferencesSettings.getInstance()

        val currentMode = preferences.getWidgetMode(widgetId)

        // Options are sorted by ascending mode id, so ids 2, 0, 1 are listed as 0, 1, 2.
        val options = WidgetMode.values().asList().sortedWith(ModeOrderComparator()).map {
            OptionPicker.OptionItem(it.id, getString(it.titleRes))
        }

        val picker = OptionPicker.show(this,
                "",
                options,
                currentMode.id) {
            SharedPreferencesSettings.getInstance().setWidgetMode(widgetId, widgetModeFromId(it.id))
            LogsWidgetProvider.updateWidget(this, widgetId, AppWidgetManager.getInstance(this))

            finishAfterTransition()
        }

        // Dismissing without a choice leaves the stored mode unchanged and only closes the
        // activity.
        picker.setOnCancelListener {
            finishAfterTransition()
        }
    }

    companion object {
        fun createIntent(context: Context, widgetId: Int): Intent {
            return Intent(context, TimelineWidgetModeSelectorActivity::class.java)
                    .putExtra("widget_id", widgetId)
        }
    }

    private class ModeOrderComparator: Comparator<WidgetMode> {
        override fun compare(m1: WidgetMode, m2: WidgetMode): Int {
            return compareValues(m1.id, m2.id)
        }
    }
}
