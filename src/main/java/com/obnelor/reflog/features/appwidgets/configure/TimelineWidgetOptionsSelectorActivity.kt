/*
 * Shows a bottom-sheet menu of actions for one widget id read from the launching intent, with no
 * item preselected. Item 1 opens TimelineWidgetConfigureActivity for that widget, item 2
 * broadcasts a scroll-to-today intent, and item 3 redraws the widget. After any choice the widget
 * is redrawn and the activity finishes, while cancelling just finishes. createIntent builds the
 * launching intent, with the id stored under "widget_id".
 */
package com.obnelor.reflog.features.appwidgets.configure

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obnelor.reflog.BaseActivity
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.features.appwidgets.BroadcastIntents
import com.obnelor.reflog.features.appwidgets.LogsWidgetProvider
import com.obnelor.reflog.features.appwidgets.WidgetMode
import com.obnelor.reflog.features.settings.themes.ActivityThemeApplier
import com.obnelor.reflog.widgets.options.OptionPicker
import com.xiayihui.tools.R

class TimelineWidgetOptionsSelectorActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityThemeApplier.applyTheme(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.standalone_activity_to_show_bottom_sheet)

        showOptionsDialog(intent)
    }

    private fun showOptionsDialog(intent: Intent?) {

        // The -1 default marks a missing extra. A null result closes the activity before any
        // option is built.
        val widgetId = intent?.getIntExtra("widget_id", -1)?.nonNegativeOrNull()
                ?: kotlin.run {
                    finishAfterTransition()
                    return
                }

        val currentMode = SharedPreferencesSettings.getInstance().getWidgetMode(widgetId)

        val settingsItem = OptionPicker.OptionItem(1, getString(R.string.widget_settings), R.drawable.ic_settings_black_24dp)
        val options = mutableListOf(settingsItem)

        // Scroll-to-today is listed only in TIMELINE mode, so in other modes the menu holds ids 1
        // and 3.
        if (currentMode == WidgetMode.TIMELINE) {
            options.add(OptionPicker.OptionItem(2, getString(R.string.scroll_to_today), R.drawable.ic_today_black_24dp))
        }
        options.add(OptionPicker.OptionItem(3, getString(R.string.generic_reload), R.drawable.ic_menu_refresh_theme_24dp))

        val picker = OptionPicker.show(this, "", options, null) {
            // The branches match the fixed ids given to the items above, not list positions, so
            // leaving out item 2 does not shift item 3.
            when(it.id) {
                1 -> {
                    val intent = Intent(this, TimelineWidgetConfigureActivity::class.java)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    startActivity(intent)
                }
                2 -> {
                    val intent = BroadcastIntents.scrollToTodayIntent(this, widgetId)
                    sendBroadcast(intent)
                }
                3 -> {
                    LogsWidgetProvider.updateWidget(this, widgetId, AppWidgetManager.getInstance(this))
                }
            }

            // This runs after every choice, so picking item 3 redraws the widget twice.
            LogsWidgetProvider.updateWidget(this, widgetId, AppWidgetManager.getInstance(this))

            finishAfterTransition()
        }

        picker.setOnCancelListener {
            finishAfterTransition()
        }
    }

    companion object {
        fun createIntent(context: Context, widgetId: Int): Intent {
            return Intent(context, TimelineWidgetOptionsSelectorActivity::class.java)
                    .putExtra("widget_id", widgetId)
        }
    }
}
