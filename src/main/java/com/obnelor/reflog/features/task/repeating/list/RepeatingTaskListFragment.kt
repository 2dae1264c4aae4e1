/*
 * Shows the user's repeating tasks as a list, with an empty page and a free-quota banner, and
 * gates the creation of new tasks through the feature guard. onCreate builds the guard and the
 * freemium helper that later view callbacks use. onViewCreated wires the toolbar, add button,
 * empty page and RecyclerViewComponent, then observes the view model and dispatches Empty. Each
 * loaded state goes through renderState, which records taskCount for the add check and rebuilds
 * the adapter items. Row taps open the detail screen by id, and upgrade paths push the purchase
 * screen.
 */
package com.obnelor.reflog.features.task.repeating.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.features.purchases.AddOn
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.purchases.widgets.ExtendedAddOnMessage
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskDetailPath
import com.obnelor.reflog.features.task.repeating.info.RepeatingTaskInfo
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import app.ui.util.findViewTyped
import app.ui.util.resourceText
import app.ui.util.show
import com.xiayihui.tools.R

class RepeatingTaskListFragment : BaseFragment() {
    override fun getScreenName(): String = "repeating task list"
    override fun getTitle(context: Context) = context.getString(R.string.repeating_tasks)

    override fun getMenuItems() = listOf(AppBarOption.infoOption())
    private lateinit var recyclerViewComponent: RecyclerViewComponent
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyPage: EmptyPageView
    private lateinit var infoSheet: RepeatingTaskInfo
    private lateinit var featureGuard: FeatureGuard
    private lateinit var freemiumMessageHelper: FreemiumMessageHelper

    private lateinit var viewModel: RepeatingTaskListViewModel

    /**
     * Stays -1 until the first loaded state arrives, so a tap on add before then counts as under
     * the limit.
     */
    private var taskCount: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate so it exists before the add handler and renderState use it.
        featureGuard = FeatureGuard.Factory.create(requireContext())
        freemiumMessageHelper = FreemiumMessageHelper(
                featureGuard,
                FreeTrialManager(requireContext()),
                AddOnPrompt.REPEATING_TASKS
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.repeating_task_list_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.setup(this)

        infoSheet = RepeatingTaskInfo(requireContext())

        view.findViewTyped<View>(R.id.add_cta).setOnClickListener {
            featureGuard.checkAndRun(
                    view,
                    AddOnPrompt.REPEATING_TASKS,
                    taskCount < 3,
                    task = {
                        screen?.pushTo(RepeatingTaskDetailPath())
                    },
                    upgrade = {
                        screen?.pushTo(PurchaseRouter.createScreen(AddOnPrompt.REPEATING_TASKS))
                    }
            )
        }

        emptyPage = view.findViewById(R.id.empty_page)
        // The empty page's button opens the same info sheet as the toolbar info option.
        emptyPage.setOnCtaClick {
            infoSheet.show()
        }

        recyclerView = view.findViewById(R.id.recyclerview)
        // The first lambda opens a task's details by id, and the second opens the purchase screen
        // for repeating tasks.
        recyclerViewComponent = RecyclerViewComponent(
                requireContext(),
                recyclerView,
                {
                    screen?.pushTo(RepeatingTaskDetailPath(id = it))
                }, {
            screen?.pushTo(PurchaseRouter.createScreen(AddOnPrompt.REPEATING_TASKS))
        })


        viewModel = ViewModelProvider(this, ViewModelFactory())[RepeatingTaskListViewModel::class.java]
        // Null or not-yet-loaded states are skipped, so nothing is rendered until data is loaded.
        viewModel.observe(viewLifecycleOwner) {
            if (it?.isLoaded == true) {
                renderState(it)
            }
        }

        // Dispatched once the observer is in place.
        viewModel.dispatch(RepeatingTaskListEvent.Empty)

        ExtendedAddOnMessage(requireContext()).showIfEligible(
                AddOn.REPEATING_TASKS,
                ExtendedAddOnMessage.getCutoffDate()
        )
    }

    private fun renderState(state: RepeatingTaskListState) {
        taskCount = state.tasks.size

        val items = mutableListOf<Any>()
        // When shown, the banner item goes first, above the task rows, and is given the current
        // task count.
        if (freemiumMessageHelper.shouldShowMessage() && state.tasks.size >= 0) {
            items.add(FreeQuotaContent.forEntity(
                    requireContext(),
                    freemiumMessageHelper,
                    FreeQuotaContent.Companion.QuotaEntity.REPEATING_TASK,
                    state.tasks.size
            ))
        }
        // buildItems turns the tasks and the selection into rows, and setItems then replaces the
        // whole list, banner included.
        items.addAll(recyclerViewComponent.buildItems(state.tasks, state.selection))
        recyclerViewComponent.setItems(items)

        // With tasks present, the empty page is bound with null and hidden.
        if (state.tasks.isEmpty()) {
            emptyPage.bind(EmptyPageInfo(
                    title = resourceText(R.string.repeating_tasks),
                    content = resourceText(R.string.repeating_task_empty_page_info_content),
                    image = R.drawable.ic_undraw_schedule_pnbk,
                    ctaText = resourceText(R.string.generic_more_info)
            ))
        } else {
            emptyPage.bind(null)
        }

        // For any state, exactly one of the empty page and the list is visible.
        emptyPage.show(state.tasks.isEmpty())
        recyclerView.show(state.tasks.isNotEmpty())
    }

    override fun onOptionSelected(option: String, view: View) {
        // Any option id other than "info" is ignored.
        if (option == "info") {
            infoSheet.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the freemium helper along with the view.
        freemiumMessageHelper.onDestroy()
    }
}
