/*
 * Shows per-widget options for either the tasks widget or the notes widget and writes each change
 * straight to SharedPreferencesSettings under that widget's id. onViewCreated reads the id and the
 * mode from the current screen path, and one of the two bind methods then fills the shared layout.
 * Each row reads its stored value and shows it; on a change it saves the new value and calls back
 * into the same bind method, so the whole screen is redrawn from preferences. preferences must be
 * assigned in onViewCreated before any bind call runs.
 */
package com.obnelor.reflog.features.appwidgets.configure

import android.animation.LayoutTransition
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.util.show
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.features.note.unplanned.fromSortIndex
import com.obnelor.reflog.features.note.unplanned.toText
import com.obnelor.reflog.features.note.unplanned.sort.SortOptionPicker
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.widgets.HorizontalValueView
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.xiayihui.tools.R

class UnplannedTasksNotesWidgetOptionsFragment : BaseFragment() {

    private lateinit var preferences: SharedPreferencesSettings

    override fun getScreenName(): String {
        return "widget data config"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appwidget_tasks_notes_options_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.setup(this)

        preferences = SharedPreferencesSettings.getInstance()

        // If the current screen is not an options path, the layout stays as inflated and no rows
        // are bound.
        val path = getScreen() as? UnplannedTasksNotesWidgetOptionsPath ?: return
        view.findViewById<LinearLayout>(R.id.root).apply {
            // Rows that appear are animated and rows that disappear are not, so hiding the
            // completed-checklist row takes effect at once.
            val layoutTransition = LayoutTransition().apply {
                enableTransitionType(LayoutTransition.APPEARING)
                disableTransitionType(LayoutTransition.DISAPPEARING)
            }
            this.layoutTransition = layoutTransition
        }

        val appWidgetId = path.getAppWidgetId()
        // The tasks variant adds the show-completed-tasks switch; both variants share the sort row
        // and the two checklist switches.
        if (path.isTasksOption()) {
            bindTasksOptions(appWidgetId)
        } else {
            bindNotesOptions(appWidgetId)
        }
    }

    private fun bindNotesOptions(appWidgetId: Int) {
        // The view can be null if the fragment's view has been destroyed, for example when a
        // picker callback arrives late; in that case nothing is rebound.
        val root = view ?: return

        // Rebinding every row after any change keeps dependent rows in step, such as the
        // visibility of the completed-checklist switch after show-checklist is toggled.
        bindSortModeRow(root, appWidgetId, "notes_sort_mode") {
            bindNotesOptions(appWidgetId)
        }
        bindChecklistToggles(root, appWidgetId, "notes_show_checklist", "notes_show_completed_checklist") {
            bindNotesOptions(appWidgetId)
        }
    }

    private fun bindTasksOptions(appWidgetId: Int) {
        val root = view ?: return

        bindToggleRow(root, R.id.show_completed_tasks, appWidgetId, "unplanned_tasks_show_completed") {
            bindTasksOptions(appWidgetId)
        }
        bindSortModeRow(root, appWidgetId, "unplanned_tasks_sort_mode") {
            bindTasksOptions(appWidgetId)
        }
        bindChecklistToggles(root, appWidgetId, "unplanned_tasks_show_checklist", "unplanned_tasks_show_completed_checklist") {
            bindTasksOptions(appWidgetId)
        }
    }

    private fun bindToggleRow(root: View, id: Int, appWidgetId: Int, stateKey: String, onClick: () -> Unit) {
        // A switch with no stored value starts checked.
        val isEnabled = preferences.getWidgetBoolState(appWidgetId, stateKey, true)
        root.findViewById<SwitchMaterial>(id).apply {
            show(true)
            isChecked = isEnabled

            setOnClickListener {
                // By the time the click listener runs the switch has already toggled itself, so
                // isChecked is the new value to store.
                preferences.setWidgetBoolState(appWidgetId, stateKey, this.isChecked)
                onClick()
            }
        }
    }

    private fun bindSortModeRow(root: View, appWidgetId: Int, stateKey: String, onSelected: () -> Unit) {
        // A sort mode with no stored value uses code 0, which fromSortIndex maps to a sort mode
        // whose text becomes the row's value.
        val code = preferences.getWidgetIntState(appWidgetId, stateKey, 0)
        val sortMode = fromSortIndex(code)
        root.findViewById<HorizontalValueView>(R.id.sort_by_value).apply {
            show(true)
            setValueText(sortMode.toText(context))
            setOnClickListener {
                // The picker opens with the current mode preselected, and the chosen mode is
                // stored by its code.
                SortOptionPicker.show(requireContext(), sortMode) {
                    preferences.setWidgetIntState(appWidgetId, stateKey, it.code)
                    onSelected()
                }
            }
        }
    }

    private fun bindChecklistToggles(root: View, appWidgetId: Int, showKey: String, showCompletedKey: String, onClick: () -> Unit) {
        bindToggleRow(root, R.id.show_checklist, appWidgetId, showKey, onClick)
        bindToggleRow(root, R.id.show_completed_checklist, appWidgetId, showCompletedKey, onClick)

        // The completed-checklist switch is visible only while show-checklist is on; with the
        // default true it is shown.
        val show = preferences.getWidgetBoolState(appWidgetId, showKey, true)
        root.findViewById<View>(R.id.show_completed_checklist).show(show)
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.generic_options)
    }
}
