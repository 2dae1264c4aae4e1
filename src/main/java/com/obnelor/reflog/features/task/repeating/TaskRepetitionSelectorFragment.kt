package com.obnelor.reflog.features.task.repeating

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.toAnalyticsParams
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.repeat.RepeatPanel
import com.obnelor.reflog.features.reminders.repeat.RepetitionState
import com.obnelor.reflog.features.reminders.validateForSave
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * Edits a repeat rule on a working copy and posts it through ResultBus only when it validates and
 * differs from the starting state.
 */
class TaskRepetitionSelectorFragment : BaseFragment() {

    /**
     * The panel's state is the RepetitionState itself, so both accessors pass it through
     * unchanged.
     */
    private val reducer = RepeatPanel.Reducer<RepetitionState>(
        unmap = { it },
        map = { _, state -> state }
    )

    private var currentState: RepetitionState = RepetitionState(
        mode = RepeatMode.WEEKLY,
        metadata = ReminderMetadata.createDefault(),
        startTime = LocalDate.now(),
        endTime = null
    )

    /**
     * Snapshot taken when the view is created, so a back press that changed nothing can close
     * without posting a result.
     */
    private var originalState: RepetitionState? = null

    private lateinit var repetitionComponent: RepeatPanel

    private fun processAction(action: Action) {
        if (action is RepeatPanel.Action) {
            currentState = reducer.reduce(currentState, action)
            syncComponent()
        }
    }

    /**
     * Also writes the state into the screen path so the edits are not lost if the view is rebuilt.
     */
    private fun syncComponent() {
        (currentScreen() as? TaskRepetitionSelectorPath)?.applyState(currentState)
        repetitionComponent.render(currentState)
    }

    /**
     * force is true for a back press and false for the done button.
     */
    private fun commitRepetition(force: Boolean) {
        // The weekly days are read from the panel, not from the reducer state, so fold them in
        // before comparing or validating.
        val days = repetitionComponent.getSelectedDays()
        currentState = currentState.copy(
            metadata = currentState.metadata.copy(
                weekly = days
            )
        )

        val original = originalState
        // On back, the timezone is ignored when comparing, so a rule that differs only by zone
        // still closes without a result.
        if (force && original != null) {
            val before = currentState.copy(
                metadata = currentState.metadata.copy(timezone = original.metadata.timezone)
            )

            if (original == before) {
                logDebug { "Before and after state are same except the timezone. Don't send results" }
                currentScreen()?.goBack()
                return
            }
        }

        val error = currentState.metadata.validateForSave(currentState.mode, days)

        // On a validation error nothing is posted and the screen stays open, with the panel
        // re-rendered.
        if (error != null) {
            repetitionComponent.setMode(currentState.mode)
            syncComponent()
            return
        }

        // Rebuilt for the chosen mode using the user's week start and the device zone.
        val metadata = ReminderMetadata.createForMode(
            mode = currentState.mode,
            weekStartsAt = getWeekStart(requireContext()),
            weekdays = days,
            metadata = currentState.metadata,
            timezone = ZoneId.systemDefault()
        )

        val state = currentState.copy(
            metadata = metadata
        )

        ResultBus.getDefault().post("task_repetition_mode", state.toAnalyticsParams())
        currentScreen()?.goBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.bindFragment(this)
        view.findViewById<View>(R.id.done_cta).setOnClickListener {
            commitRepetition(false)
        }

        val screen = currentScreen() as? TaskRepetitionSelectorPath

        if (screen != null) {
            currentState = RepetitionState(
                mode = screen.mode,
                metadata = screen.metadata,
                startTime = screen.startTime,
                endTime = screen.endTimestamp
            )

            originalState = currentState
        }

        repetitionComponent = RepeatPanel(this, view, false, ::processAction)
        syncComponent()
    }

    /**
     * Always false: commitRepetition does its own goBack, or keeps the screen open on an error.
     */
    override fun isPopEnabled(): Boolean {
        commitRepetition(true)
        return false
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.generic_repeat)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.repeating_task_repeat_mode_selection_layout, container, false)
    }

    /**
     * Saves the current day selection into the path before pausing.
     */
    override fun onPause() {
        (currentScreen() as? TaskRepetitionSelectorPath)?.applyState(
            currentState.copy(
                metadata = currentState.metadata.copy(
                    weekly = repetitionComponent.getSelectedDays()
                )
            )
        )

        super.onPause()
    }

    override fun getScreenName(): String {
        return ""
    }
}
