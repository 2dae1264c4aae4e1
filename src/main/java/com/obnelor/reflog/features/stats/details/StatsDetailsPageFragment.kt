/*
 * Shows the statistics details page: a completed-tasks chart card, a tags pie-chart card and a
 * date-range selector, all driven by StatsDetailsViewModel state. onViewCreated binds the views
 * and range controller, starts observing state, then dispatches Initialize with the week start and
 * colour config. Range picks from the controller are dispatched as UpdateRange. State is rendered
 * only once its initialized flag is true, and every render builds new card wrappers from the
 * current models.
 */
package com.obnelor.reflog.features.stats.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.ui.util.setVisible
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.features.settings.themes.ColorConfig
import com.obnelor.reflog.stats.chart.ChartData
import com.obnelor.reflog.stats.chart.CombinedChartCard
import com.obnelor.reflog.stats.chart.PieChartCard
import com.obnelor.reflog.stats.chart.PieChartModel
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R

class StatsDetailsPageFragment : BaseFragment() {

    private lateinit var completedTasksCard: ViewGroup

    private lateinit var tagsPieChartCard: ViewGroup

    private lateinit var dateSelectionContainer: DateRangeController

    private lateinit var viewModel: StatsDetailsViewModel

    override fun getScreenName(): String {
        return "statistics details"
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.generic_statistics)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.stats_details_page_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.setup(this)

        // The lateinit views are bound here, before the observer below can call renderState and
        // touch them.
        completedTasksCard = view.findViewById(R.id.chart_card_1)
        tagsPieChartCard = view.findViewById(R.id.pie_chart_card)

        dateSelectionContainer = DateRangeController(this, true, view.findViewById(R.id.date_container)) { range ->
            onRangeSelected(range)
        }

        viewModel = ViewModelProvider(this, StatsDetailsViewModelFactory()).get(StatsDetailsViewModel::class.java)
        // Observing with viewLifecycleOwner limits updates to the view's lifetime, so no render
        // reaches destroyed views.
        viewModel.observeState(this.viewLifecycleOwner) { state ->
            if (state?.initialized == true) {
                renderState(state)
            }
        }

        val firstDayOfTheWeek = requireContext().getWeekStart()
        val colorConfig = ColorConfig.fromContext(requireContext())
        // This runs on every view creation, so Initialize is dispatched again when the view is
        // recreated.
        viewModel.dispatch(StatsDetailsAction.Initialize(firstDayOfTheWeek, colorConfig))
    }

    private fun onRangeSelected(range: DateRange) {
        viewModel.dispatch(StatsDetailsAction.UpdateRange(range))
    }

    private fun bindCompletedTasks(root: ViewGroup, model: ChartData?) {
        // A null model hides the card and binds nothing. Otherwise a new CombinedChartCard wraps
        // the same root on each render, with an empty list passed as its second series.
        root.setVisible(model != null)
        if (model == null) {
            return
        }

        val card = CombinedChartCard(root)

        card.updateData(model.entries, emptyList(), model.labels, model.aggregation)
        card.setTitleResources(model.title, model.subtitle, model.description)
    }

    private fun bindTagsPieChart(root: ViewGroup, model: PieChartModel?) {
        // As with the chart card, a null model hides the pie card and skips binding.
        root.setVisible(model != null)

        if (model == null) {
            return
        }

        val card = PieChartCard(root)
        card.setPieData(model.entries, model.colors)
        card.setTitleResources(model.title, model.subtitle, model.period)
    }

    private fun renderState(state: StatsDetailsState) {
        bindCompletedTasks(completedTasksCard, state.chart1)
        bindTagsPieChart(tagsPieChartCard, state.tagsChart)
        // A range in state makes the selector's date visible and sets it; a null range hides the
        // date.
        state.range?.let {
            dateSelectionContainer.setDateVisible(true)
            dateSelectionContainer.setRange(it)
        } ?: dateSelectionContainer.setDateVisible(false)
    }
}
