/*
 * Shows the export settings screen and turns its widgets into ExportDataAction dispatches to
 * ExportDataViewModel. onViewCreated binds the views and their click listeners, observes state,
 * subscribes to transient events and dispatches LoadAction last. Each loaded state goes through
 * renderState, which rebinds the date and tag listeners against that state. Share and error events
 * arrive in processEvents, which passes the named CSV in the cache directory to exportFile as
 * text/csv, or shows a snackbar.
 */
package com.obnelor.reflog.features.settings.data

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.datetime.exportFile
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.features.tags.BadgeFlexView
import com.obnelor.reflog.features.tags.select.SelectTagPath
import com.obnelor.reflog.features.timeline.formatDate
import com.obnelor.reflog.widgets.pickers.DatePickerHelper
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import app.ui.util.resourceText
import app.ui.util.show
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import java.io.File

class ExportDataFragment : BaseFragment() {

    /**
     * This is assigned only after the model is obtained below; the click listeners read it when
     * the user taps, not when they are created.
     */
    private lateinit var viewModel: BaseViewModel<ExportDataState>
    private lateinit var countView: TextView

    private lateinit var dateAfterTitle: View
    private lateinit var dateAfter: TextView
    private lateinit var removeDateAfter: View

    private lateinit var dateBeforeTitle: View
    private lateinit var dateBefore: TextView
    private lateinit var removeDateBefore: View

    private lateinit var tagsContainer: BadgeFlexView
    private lateinit var tagsCta: View

    private lateinit var exportCsvCta: View
    private lateinit var dateFormatSpinner: Spinner

    override fun getTitle(context: Context): String = context.getString(R.string.export_data_screen_title)

    override fun getScreenName(): String = "data settings"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.export_data_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.trackScreen(this)

        countView = view.findViewById(R.id.num_logs)
        dateAfterTitle = view.findViewById(R.id.date_after_title)
        dateAfter = view.findViewById(R.id.date_after)
        removeDateAfter = view.findViewById(R.id.date_after_remove)
        // The after date is the lower bound, so removing it sends beforeMode false.
        removeDateAfter.setOnClickListener {
            viewModel.dispatch(ExportDataAction.RemoveDate(false))
        }

        dateBeforeTitle = view.findViewById(R.id.date_before_title)
        dateBefore = view.findViewById(R.id.date_before)
        removeDateBefore = view.findViewById(R.id.date_before_remove)
        removeDateBefore.setOnClickListener {
            viewModel.dispatch(ExportDataAction.RemoveDate(true))
        }

        tagsContainer = view.findViewById(R.id.tags_container)
        // Tapping a badge removes that tag from the filter.
        tagsContainer.tagCallback = { tag, _ ->
            viewModel.dispatch(ExportDataAction.RemoveTag(tag))
        }

        tagsCta = view.findViewById(R.id.tags_cta)

        exportCsvCta = view.findViewById(R.id.export_csv_cta)
        exportCsvCta.setOnClickListener { viewModel.dispatch(ExportDataAction.ExportCsvAction) }

        dateFormatSpinner = view.findViewById(R.id.date_format_spinner)

        // ExportDataViewModelFactory supplies the model through ViewModelProvider, so the model is
        // scoped to this fragment.
        val model = ViewModelProvider(this, ExportDataViewModelFactory()).get(ExportDataViewModel::class.java)

        // Null or not-yet-loaded states are skipped, so the widgets keep their previous content
        // until loading finishes.
        model.observeState(this) {
            if (it != null && it.isLoaded) {
                renderState(it)
            }
        }

        viewModel = model
        addSubscription(viewModel.subscribe(::processEvents))

        // The load is dispatched last, after the state observer and the event subscription are in
        // place.
        viewModel.dispatch(ExportDataAction.LoadAction)
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is ExportEvent.ShareFile -> {
                // The file is looked up in cacheDir under event.filename, and the same name labels
                // the shared file.
                val context = requireContext()
                context.exportFile(resourceText(R.string.export_data_share_file_via),
                        File(context.cacheDir, event.filename), "text/csv", event.filename)
            }
            is ExportEvent.CsvErrorEvent -> {
                view?.showSnackbar(getString(R.string.export_data_csv_error))
            }
        }
    }

    private fun renderState(state: ExportDataState) {
        // When nonNegativeOrNull yields null for count, totalCount is shown instead; for example,
        // a totalCount of 40 gives the 40-logs text.
        val logCount = state.count.nonNegativeOrNull() ?: state.totalCount

        // One log uses the singular string, more than one uses the counted string, and zero or
        // fewer uses the empty message.
        countView.text = when {
            logCount == 1 -> getString(R.string.export_data_num_logs_one)
            logCount > 1 -> getString(R.string.export_data_num_logs, logCount)
            else -> getString(R.string.export_data_empty_logs)
        }

        // The export button is hidden when there is nothing to export.
        exportCsvCta.show(logCount > 0)

        removeDateBefore.show(state.before != null)
        dateBefore.text = state.before?.formatDate() ?: getString(R.string.export_date_not_selected)

        // The listeners are rebound on every render, so the picker opens on the current bound, or
        // on today when no bound is set.
        dateBefore.setOnClickListener {
            openDatePicker(state.before ?: LocalDate.now(), true)
        }

        dateBeforeTitle.setOnClickListener {
            openDatePicker(state.before ?: LocalDate.now(), true)
        }

        removeDateAfter.show(state.after != null)
        dateAfter.text = state.after?.formatDate() ?: getString(R.string.export_date_not_selected)

        dateAfter.setOnClickListener {
            openDatePicker(state.after ?: LocalDate.now(), false)
        }

        dateAfterTitle.setOnClickListener {
            openDatePicker(state.after ?: LocalDate.now(), false)
        }

        // Badges are shown in name order, whatever order the set holds.
        tagsContainer.bindTags(state.tags.sortedWith(TagNameComparator()))
        tagsCta.setOnClickListener {
            // The selection screen is pushed with the ids of the current tags.
            screen?.pushTo(SelectTagPath(state.tags.map { tag -> tag.id }))
        }

        bindDateFormats(state)
    }

    /**
     * The class is generic only in its signature: it casts both items to MiniTag, so it works only
     * on lists of MiniTag.
     */
    private class TagNameComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as MiniTag).name, (o2 as MiniTag).name)
        }
    }

    private fun bindDateFormats(state: ExportDataState) {
        // The adapter is built only once, and each label is one format applied to the current
        // time; later renders only move the selection.
        if (dateFormatSpinner.adapter == null) {
            val now = ZonedDateTime.now()
            val adapter = ArrayAdapter<String>(requireContext(), R.layout.export_select_date_format_item_layout, state.dateFormats.map { it.format(now) })
            dateFormatSpinner.adapter = adapter
            dateFormatSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner position is sent as the format index, which follows the order of
                    // state.dateFormats.
                    viewModel.dispatch(ExportDataAction.SelectDateFormat(position))
                }
            }
        }
        dateFormatSpinner.setSelection(state.selectedDateFormat)
    }

    /**
     * The picked date is dispatched with the flag that says which bound it sets.
     */
    private fun openDatePicker(date: LocalDate, before: Boolean) {
        DatePickerHelper.showDatePicker(this, date = date,
                selected = {
            viewModel.dispatch(ExportDataAction.SelectDate(it, before))
        })
    }

}
