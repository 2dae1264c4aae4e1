package com.obnelor.reflog.features.task.repeating.details

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.Analytics
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.eventParams
import com.obnelor.reflog.base.processSharedEvents
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.priority.PriorityBinder
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.features.board.lists.component.BoardListComponent
import com.obnelor.reflog.features.checklist.ChecklistComponent
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouteStarter
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.features.reminders.getDisplayText
import com.obnelor.reflog.features.reminders.getEndTimeText
import com.obnelor.reflog.features.reminders.relative.RelativeRemindersComponent
import com.obnelor.reflog.features.reminders.relative.RelativeRemindersHelper
import com.obnelor.reflog.features.tags.component.ManageTagsComponent
import com.obnelor.reflog.features.task.repeating.TaskRepetitionScreen
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEvent.BoardSelected
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEvent.DeleteConfirmed
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEvent.DiscardConfirmed
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEvent.DraftChanged
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEvent.LoadRepeatingTask
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEvent.SaveTask
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEvent.SetTime
import com.obnelor.reflog.features.task.repeating.info.RepeatingTaskInfo
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.util.defaultClock
import com.obnelor.reflog.util.showSnackbar
import com.obnelor.reflog.util.showToastRes
import com.obnelor.reflog.util.withDelay
import com.obnelor.reflog.util.withMain
import com.obnelor.reflog.widgets.LazyView
import com.obnelor.reflog.widgets.WarnStateTextView
import com.obnelor.reflog.widgets.confirmation.ConfirmDialog
import com.obnelor.reflog.widgets.dialogs.DialogHelper
import com.obnelor.reflog.widgets.dialogs.DialogStyle
import com.obnelor.reflog.widgets.pickers.TimePickerHelper
import com.obnelor.reflog.widgets.processing.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import app.ui.util.emptyAsNull
import app.ui.util.find
import app.ui.util.getTrimmedText
import app.ui.util.hideKeyboardOnScroll
import app.ui.util.makeMultilineWithoutEnter
import app.ui.util.resolveText
import app.ui.util.resourceText
import app.ui.util.shake
import app.ui.util.showKeyboard
import app.ui.util.show
import app.ui.util.toEditable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

class RepeatingTaskFragment : BaseFragment() {

    private lateinit var title: EditText
    private lateinit var description: EditText
    private lateinit var timeView: TextView
    private lateinit var manageTagsComponent: ManageTagsComponent
    private lateinit var checklistComponent: ChecklistComponent
    private lateinit var boardListComponent: BoardListComponent
    private lateinit var remindersComponent: RelativeRemindersComponent
    private lateinit var featureGuard: FeatureGuard
    private lateinit var freemiumMessageHelper: FreemiumMessageHelper
    private lateinit var freeQuotaMessageComponent: LazyView<FreeQuotaMessageComponent>

    private lateinit var taskRepetitionContainer: View
    private lateinit var taskRepetitionView: TextView
    private lateinit var taskEndTimeView: WarnStateTextView

    private lateinit var timezone: ZoneId
    private lateinit var viewModel: RepeatingTaskViewModel
    private var renderState: RepeatingTaskState? = null
    private var editorInitialized = false
    private var infoShown = false

    private lateinit var processingDialogHandler: ProcessingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureGuard = FeatureGuard.FeatureGuardFactory.create(requireContext())
        freemiumMessageHelper = FreemiumMessageHelper(featureGuard, FreeTrialManager(requireContext()), AddOnPrompt.REPEATING_TASKS)
        // Captured once per fragment instance; renderTime compares each task's zone against it.
        timezone = ZoneId.systemDefault()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.repeating_task_detail_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        processingDialogHandler = ProcessingDialog()
        AppToolbar.track(this)

        title = view.findViewById(R.id.title)
        title.makeMultilineWithoutEnter(lines = 5)
        description = view.findViewById(R.id.description)

        view.findViewById<NestedScrollView>(R.id.scroll_root)?.hideKeyboardOnScroll()
        freeQuotaMessageComponent = LazyView(view, R.id.free_quota_stub, R.id.free_quota)

        timeView = view.find(R.id.option_assign_time)

        remindersComponent = view.find(R.id.reminders_component)
        RelativeRemindersHelper(this, featureGuard, freemiumMessageHelper, remindersComponent) {
            viewModel.dispatch(it)
        }

        taskRepetitionView = view.findViewById(R.id.option_assign_repetition)

        taskRepetitionContainer = view.findViewById(R.id.repetition_container)
        taskRepetitionContainer.setOnClickListener {
            // Clicks before the first render do nothing, since renderState is still null.
            renderState?.let { state ->
                currentScreen()?.pushTo(TaskRepetitionScreen(state.repeatMode, state.metadata, state.startDate, state.endTime))
            }
        }

        taskEndTimeView = view.findViewById(R.id.end_date)

        view.findViewById<View>(R.id.done_cta).setOnClickListener {
            submitTask(SaveAction.SAVE_REQUESTED)
        }

        manageTagsComponent = ManageTagsComponent(this, view) { viewModel.dispatch(it) }
        checklistComponent = view.findViewById(R.id.checklist_component)
        checklistComponent.attachToFragment(this, false)
        checklistComponent.setOnChecklistCreated {
            viewModel.dispatch(RepeatingTaskEvent.ChecklistCreated(it.id))
        }

        boardListComponent = BoardListComponent(this, featureGuard, view.findViewById(R.id.option_board_list_container)) {
            viewModel.dispatch(BoardSelected(it))
        }

        // Scoped to this fragment, so state and drafts outlive the view.
        viewModel = ViewModelProvider(this, RepeatingTaskStateViewModelFactory())
            .get(RepeatingTaskViewModel::class.java)

        viewModel.observeState(this.viewLifecycleOwner) { state ->
            if (state != null && state.initialized) {
                renderTask(state)
            }
        }

        processSharedEvents(viewModel)
        addSubscription(viewModel.subscribe(::processEvents))

        processingDialogHandler.bind(this, viewModel)

        PriorityBinder<RepeatingTaskState>({ it.priority })
            .bind(this, view.findViewById(R.id.option_assign_priority), viewModel)

        currentScreen<RepeatingTaskPath>()?.let { p ->
            if (p.sourceId() == null) {
                // New task: check the remaining free quota before letting the user continue.
                this@RepeatingTaskFragment.launch {
                    val quota = viewModel.loadRemainingQuota()
                    delay(60)
                    withMain {
                        // The third argument is true when fewer than 3 remain, e.g. a quota of 2
                        // gives true and 3 gives false. onShown sets infoShown so the keyboard is
                        // not raised over the guard.
                        featureGuard.showQuotaGuard(
                            view,
                            AddOnPrompt.REPEATING_TASKS,
                            quota < 3,
                            onShown = { infoShown = true },
                            quotaStyle = RepeatingTaskQuotaStyle,
                            actionGetPremium = { currentScreen()?.pushTo(PurchaseRouteStarter.start(AddOnPrompt.REPEATING_TASKS)) },
                            actionNoThanks = { currentScreen()?.goBack() }
                        )
                    }
                }
            }

            val clock = requireContext().defaultClock()
            // Loading is dispatched right away and does not wait for the quota check launched
            // above.
            viewModel.dispatch(LoadRepeatingTask(clock, p.sourceId(), p.fromBookmarkId(), p.fromNoteId()))
        }

        // The tip appears whenever this flag reads false; infoShown is set so prefillEditor does
        // not raise the keyboard over it.
        if (!UserJourneyTracker.instance.getBoolean("recurring_task_info_seen")) {
            showInfoTip()
            infoShown = true
        }
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is RepeatingTaskEffect.ConfirmDiscard -> showDiscardConfirmation()
            is RepeatingTaskEffect.ConfirmUpdate -> showUpdateConfirmation()
            is RepeatingTaskEffect.Exit -> currentScreen()?.goBack()
            is RepeatingTaskEffect.ReloadAndExit -> {
                // The fragment leaves only after the checklist reload has finished.
                launch(coroutineContext) {
                    checklistComponent.reloadAndWait()
                    currentScreen()?.goBack()
                }
            }
            is RepeatingTaskEffect.Created -> {
                val path = currentScreen<RepeatingTaskPath>()
                if (path != null) {
                    // The bookmark event is logged only when the bookmark is a new one, not merely
                    // because the task came from a bookmark.
                    if (path.fromBookmarkId() != null && path.bookmarkParams()?.isNewBookmark() == true) {
                        Analytics.instance().logEvent("bookmark_item_created", eventParams(event.task.taskId))
                    }
                    if (path.fromNoteId() != null) {
                        Analytics.instance().logEvent("repeating_task_created_from_note", eventParams(event.task.taskId))
                    }
                }
                currentScreen()?.goBack()
            }
            is RepeatingTaskEffect.ShowError -> {
                view?.let { view ->
                    view.showSnackbar(resolveText(requireContext(), event.message), 0)
                }
                // Only an error on "title" shakes the title; every other field, including none,
                // shakes the repetition row.
                if (event.field == "title") {
                    title.shake()
                } else {
                    taskRepetitionContainer.shake()
                }
            }
            is RepeatingTaskEffect.Finished -> {
                currentScreen()?.goBack()
            }
            is RepeatingTaskEffect.NotFound -> {
                requireContext().showToastRes(R.string.repeating_task_not_found_error_message)
                currentScreen()?.goBack()
            }
        }
    }

    private fun renderTask(state: RepeatingTaskState) {
        renderState = state
        prefillEditor(state)
        renderTime(state)

        taskRepetitionView.text = state.metadata.getDisplayText(requireContext(), state.repeatMode)

        val endDate = state.endTime
        // A null result from getUntilDateText shows as empty text.
        taskEndTimeView.text = if (endDate != null) endDate.getEndTimeText(requireContext()) else ""
        // Warns when the end date is today or already past, e.g. an end date of today shows the
        // warning and tomorrow does not.
        taskEndTimeView.setWarn(endDate != null && endDate.toLocalDate() <= LocalDate.now())
        taskEndTimeView.show(endDate != null)

        // The state keeps the reminders as a set, so duplicates are already collapsed.
        remindersComponent.setReminders(state.reminders.toList(), state.secondsOfDay)

        manageTagsComponent.setTags(state.tags)
        checklistComponent.sendSourceEvent(state.checklist?.id, "repeating_task")
        boardListComponent.setBoardListId(state.boardListId)
        renderFreemiumMessage()
    }

    private fun prefillEditor(state: RepeatingTaskState) {
        // The editor is filled at most once per fragment, so later state updates never overwrite
        // what the user is typing.
        if (!editorInitialized) {
            val title = state.savedTitle.emptyAsNull() ?: state.task.title
            val description = state.savedDescription.emptyAsNull() ?: state.task.description

            if (title.isEmpty() && description.isEmpty()) {
                // An existing task with no title or description yet stays uninitialized, so the
                // next state, which may carry the loaded task, can still fill the editor.
                editorInitialized = if (state.hasSourceId()) {
                    false
                } else {
                    // Focus the title for a new task unless the info tip is on screen.
                    if (state.isCreateMode && !infoShown) {
                        // infoShown is checked again after the 300 ms delay because the quota
                        // guard or info tip may have appeared in the meantime, and the keyboard
                        // must not open over it.
                        withDelay(300) {
                            if (!infoShown) {
                                this@RepeatingTaskFragment.title.showKeyboard()
                            }
                        }
                    }
                    true
                }
            } else {
                this.title.setText(title.toEditable())
                this@RepeatingTaskFragment.description.setText(description.toEditable())
                editorInitialized = true
                // Places the cursor at the end of the restored text in both fields.
                this@RepeatingTaskFragment.title.setSelection(this@RepeatingTaskFragment.title.text.toString().length)
                this@RepeatingTaskFragment.description.setSelection(this@RepeatingTaskFragment.description.text.toString().length)
            }
        }
    }

    private fun renderFreemiumMessage() {
        val state = renderState
        // The quota message appears only in create mode with a non-negative task count; in every
        // other case it is hidden.
        if (freemiumMessageHelper.shouldShowMessage() && state != null && state.isCreateMode && state.totalRepeatingTasks >= 0) {
            freeQuotaMessageComponent.get().let {
                it.show(true)
                it.bindContent(FreeQuotaContent.forEntity(requireContext(), freemiumMessageHelper, FreeQuotaContent.Companion.QuotaEntity.REPEATING_TASK, state.totalRepeatingTasks)) {
                    currentScreen()?.pushTo(PurchaseRouteStarter.start(AddOnPrompt.REPEATING_TASKS))
                }
            }
        } else {
            freeQuotaMessageComponent.setVisible(false)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderTime(state: RepeatingTaskState) {
        // The zone suffix, formatted as " ( <zone id> )", is added only for an existing task whose
        // stored zone differs from the zone captured in onCreate.
        val stateTz = if (!state.isCreateMode && state.timezone != timezone) " ( ${state.timezone} )" else ""
        timeView.text = TimelineUtils.formatTime(state.secondsOfDay) + stateTz
        // The listener is set again on every render, so the picker always opens at the latest
        // secondsOfDay.
        timeView.setOnClickListener {
            TimePickerHelper.showTimePicker(requireContext(), state.secondsOfDay) { hour, minute ->
                viewModel.dispatch(SetTime(LocalTime.of(hour, minute)))
            }
        }
    }

    override fun getMenuItems(): List<AppBarOption> {
        return currentScreen<RepeatingTaskPath>().let {
            // A new task shows the info option, and an existing task shows delete.
            listOf(if (it?.sourceId() == null) AppBarOption.infoOption() else AppBarOption.deleteOption())
        }
    }

    override fun onOptionSelected(option: String, view: View) {
        when (option) {
            "delete" -> showDeleteConfirmation()
            "info" -> showInfoTip()
        }
    }

    /**
     * Title and description are trimmed, and the checklist is captured at the moment of the call.
     */
    private fun submitTask(action: SaveAction) {
        val title = title.getTrimmedText()
        val description = description.getTrimmedText()
        val checklist = checklistComponent.getSnapshot()
        viewModel.dispatch(SaveTask(title, description, checklist, action))
    }

    private fun showDeleteConfirmation() {
        val message = listOf(
            resourceText(R.string.repeating_task_delete_confirmation_content),
            resourceText(R.string.repeating_task_info_4)
        )

        ConfirmDialog(requireContext()) {
            if (it) {
                viewModel.dispatch(DeleteConfirmed)
            }
        }.show(
            resourceText(R.string.cta_delete),
            message,
            resourceText(R.string.cta_delete),
            resourceText(R.string.generic_cancel)
        )
    }

    private fun showUpdateConfirmation() {
        val message = listOf(
            resourceText(R.string.repeating_task_update_confirmation_content),
            resourceText(R.string.repeating_task_info_4)
        )

        ConfirmDialog(requireContext()) {
            if (it) {
                // Confirming submits again with SAVE_CONFIRMED, so the current editor contents are
                // read afresh.
                submitTask(SaveAction.SAVE_CONFIRMED)
            }
        }.show(
            resourceText(R.string.generic_update),
            message,
            resourceText(R.string.generic_update),
            resourceText(R.string.generic_cancel))
    }

    private fun showDiscardConfirmation() {
        // The discard event is dispatched only from the dialog's confirm callback.
        DialogHelper.show(requireContext(), DialogStyle.Discard) {
            viewModel.dispatch(DiscardConfirmed)
        }
    }

    private fun showInfoTip() {
        RepeatingTaskInfo(requireContext()).show()
    }

    override fun getScreenName(): String {
        return currentScreen<RepeatingTaskPath>().let {
            return if (it?.sourceId() != null) {
                "repeating task details"
            } else {
                "create repeating task"
            }
        }
    }

    override fun getScreenTitle(context: Context): String {
        return currentScreen<RepeatingTaskPath>().let {
            context.getString(if (it?.sourceId() != null) {
                R.string.repeating_task_view_screen_title
            } else {
                R.string.repeating_task_create_screen_title
            })
        }
    }

    /**
     * Back never pops directly; it submits with BACK_REQUESTED and returning false leaves the exit
     * to the view model, which answers with ConfirmDiscard, ConfirmUpdate, Exit or another effect.
     */
    override fun isPopEnabled(): Boolean {
        submitTask(SaveAction.BACK_REQUESTED)
        return false
    }

    /**
     * Typed text is pushed as a draft before pausing so prefillEditor can restore it from
     * savedTitle and savedDescription when the view is rebuilt; any pending checklist action is
     * run first.
     */
    override fun onPause() {
        processingDialogHandler.dismiss()
        checklistComponent.runPendingAction()
        val title = title.getTrimmedText()
        val description = description.getTrimmedText()
        viewModel.dispatch(DraftChanged(title, description))
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The helper is refreshed before rendering, so the message shows its current answer each
        // time the screen resumes.
        freemiumMessageHelper.refresh()
        renderFreemiumMessage()
    }
}
