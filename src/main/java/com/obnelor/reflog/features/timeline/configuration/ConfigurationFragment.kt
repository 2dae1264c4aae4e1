/*
 * Shows the timeline settings and sends every user change to ConfigurationViewModel as a
 * ConfigurationAction; the fragment never saves the config itself. The widget id from the screen
 * key decides whether the date range selector is visible, and it is passed in Initialize. Click
 * handlers build the new config from the local state, which render replaces on every initialized
 * state, so each click edits the config most recently rendered. When the Dismiss effect arrives,
 * the placed app widgets are refreshed.
 */
package com.obnelor.reflog.features.timeline.configuration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.appwidgets.configure.DateRangeSelector
import com.obnelor.reflog.widgets.picker.ChipPicker
import com.xiayihui.tools.R

/**
 * The timeline configuration: which items show, their order and, for a widget, its window of
 * days. Every change is saved at once (for the app, or for the widget of the key).
 */
class ConfigurationFragment : BaseFragment() {

    private lateinit var viewModel: ConfigurationViewModel
    private var dateRangeSelector: DateRangeSelector? = null
    /**
     * The last rendered state; it starts as the default TimelineConfigState and is the state that
     * click handlers copy from.
     */
    private var state = TimelineConfigState()

    /**
     * The switches and the config flag each one edits.
     */
    private val toggles: List<Triple<Int, (TimelineConfig) -> Boolean, (TimelineConfig, Boolean) -> TimelineConfig>> = listOf(
        Triple(R.id.config_notes, { c -> c.showNotes }, { c, v -> c.copy(showNotes = v) }),
        Triple(R.id.config_tasks, { c -> c.showCompletedTasks }, { c, v -> c.copy(showCompletedTasks = v) }),
        Triple(R.id.config_tags, { c -> c.showTags }, { c, v -> c.copy(showTags = v) }),
        Triple(R.id.config_time, { c -> c.showTimestamp }, { c, v -> c.copy(showTimestamp = v) }),
        Triple(R.id.config_description, { c -> c.showDescription }, { c, v -> c.copy(showDescription = v) }),
        Triple(R.id.config_checklists, { c -> c.showChecklists }, { c, v -> c.copy(showChecklists = v) }),
        Triple(R.id.config_completed_checklists, { c -> c.showCompletedChecklists }, { c, v -> c.copy(showCompletedChecklists = v) }),
        Triple(R.id.config_event_color, { c -> c.showCalendarEventColor }, { c, v -> c.copy(showCalendarEventColor = v) }),
        Triple(R.id.config_empty_dates, { c -> c.showEmptyDates }, { c, v -> c.copy(showEmptyDates = v) }),
        Triple(R.id.config_cards, { c -> c.showCards }, { c, v -> c.copy(showCards = v) })
    )

    override fun getScreenName(): String = "timeline config"

    override fun getTitle(context: Context): String {
        return context.getString(R.string.settings_item_timeline_config_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.timeline_configuration_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both screen key types carry a widgetId; any other key gives null.
        val widgetId = when (val key = getScreen()) {
            is WidgetConfigurationNavKey -> key.widgetId
            is ConfigurationNavKey -> key.widgetId
            else -> null
        }

        viewModel = ViewModelProvider(this, ConfigurationViewModelFactory())[ConfigurationViewModel::class.java]

        toggles.forEach { (id, _, update) ->
            view.findViewById<CompoundButton>(id)?.setOnClickListener {
                // isChecked is read after the click has already toggled it.
                viewModel.dispatch(ConfigurationAction.Update(update(state.config, (it as CompoundButton).isChecked)))
            }
        }

        view.findViewById<CompoundButton>(R.id.config_dates_descending)?.setOnClickListener {
            viewModel.dispatch(ConfigurationAction.UpdateDateSortMode((it as CompoundButton).isChecked))
        }

        view.findViewById<TextView>(R.id.config_item_order)?.setOnClickListener {
            // Each option is keyed by its sort order's value, the current order is preselected,
            // and the chosen id is mapped back with toTimelineSortMode.
            val options = TimelineSortOrder.values().map { ChipPicker.OptionItem(it.value, it.text(requireContext())) }
            ChipPicker.create(requireContext(), getString(R.string.timeline_sort_title), options, state.config.itemOrder.value) {
                viewModel.dispatch(ConfigurationAction.UpdateItemSortMode(it.id.toTimelineSortMode()))
            }.show()
        }

        view.findViewById<ViewGroup>(R.id.date_range_container)?.let { container ->
            dateRangeSelector = DateRangeSelector(container) { from, to ->
                viewModel.dispatch(ConfigurationAction.UpdateWidgetDataRange(from, to))
            }.apply {
                setDateRangeVisible(widgetId != null)
                // state here is whatever was last rendered, which is the default on a fresh
                // fragment, so the range may only be set later by render.
                state.widgetDateRange?.let { setSelectedValues(it.first, it.second) }
            }
        }

        viewModel.observeState(viewLifecycleOwner) {
            // States that are not yet initialized are skipped, so the controls keep their layout
            // values until then.
            if (it.initialized) {
                render(it)
            }
        }
        addSubscription(viewModel.subscribe(this::processEvent))

        // Dispatched last, after the state observer and the event subscription are in place.
        viewModel.dispatch(ConfigurationAction.Initialize(widgetId))
    }

    private fun processEvent(event: TransientEvent) {
        if (event is ConfigurationEffect.Dismiss) {
            // The saved change reaches the placed widgets.
            ReflogApp.requireInstance().refreshAppWidgets()
        }
    }

    private fun render(newState: TimelineConfigState) {
        val previous = state
        state = newState
        // state is stored before this check, so it stays current even when there is no view.
        val root = view ?: return

        toggles.forEach { (id, read, _) ->
            root.findViewById<CompoundButton>(id)?.isChecked = read(newState.config)
        }
        root.findViewById<CompoundButton>(R.id.config_dates_descending)?.isChecked = newState.config.dateOrderDesc
        root.findViewById<TextView>(R.id.config_item_order)?.text = newState.config.itemOrder.text(root.context)

        val range = newState.widgetDateRange
        // The selector is reset only when the range differs from the previous render; other config
        // changes leave it alone.
        if (range != null && range != previous.widgetDateRange) {
            dateRangeSelector?.setSelectedValues(range.first, range.second)
        }
    }
}
