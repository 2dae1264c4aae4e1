/*
 * Provides a settings screen for task defaults: the default reminder, the default timeline time,
 * the completion sounds for tasks and checklist items, and whether completed checklist items move
 * to the bottom. onViewCreated loads the PreferencesStore, wires each row to a picker or switch
 * and then calls bindSettings, which copies the stored values into the row labels. Every picker or
 * switch callback writes its new value and then calls bindSettings again, so the labels always
 * reflect storage. The lateinit fields are assigned in onViewCreated, so bindSettings and the
 * pickers must not run before it, and onDestroyView cancels any pending highlight and releases
 * both sound pickers.
 */
package com.obnelor.reflog.features.settings.task

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.settings.PreferencesStore
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.sound.SoundPoolManager
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeReminderParser
import com.obnelor.reflog.features.reminders.relative.RelativeTime
import com.obnelor.reflog.features.reminders.relative.formatReminder
import com.obnelor.reflog.features.reminders.relative.serializeReminder
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.widgets.picker.ChipPicker
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import app.ui.util.AnimationHelpers
import app.ui.util.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TaskSettingsFragment : BaseFragment() {

    private lateinit var settings: PreferencesStore
    private lateinit var completionSoundComponent: TaskSoundPicker
    private lateinit var checklistCompletionSoundComponent: TaskSoundPicker
    private lateinit var reminderValue: TextView
    private lateinit var timelineTimeValue: TextView
    private lateinit var moveToBottomSwitch: SwitchCompat
    private lateinit var noneString: String
    private lateinit var scrollView: NestedScrollView
    /**
     * Holds the delayed scroll-and-highlight coroutine so onDestroyView can cancel it.
     */
    private var highlightJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FeatureGuard.Initializer.initialize(requireContext())

        FreeTrialManager(requireContext())
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.task_settings_screen_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.task_settings_screen_layout, container, false)
    }

    private fun bindSettings() {
        // A missing stored reminder is parsed as an empty string; if parsing yields null, the
        // label falls back to noneString.
        val reminderValue = RelativeReminderParser.parse(settings.getDefaultReminder() ?: "")

        this.reminderValue.text = reminderValue?.formatReminder(requireContext(), withPrefix = true) ?: noneString

        timelineTimeValue.setText(settings.getTaskDefaultTime("timeline").labelRes)

        moveToBottomSwitch.isChecked = settings.isMoveCompletedChecklistItemsToBottom()
    }

    private fun showReminderPicker() {
        // Option ids 1 to 7 map to preset reminders, with minutes counted from midnight for
        // ON_THE_DAY; for example id 5 is 60 * 9 = 540, and id 4 is 240 minutes before; id 0 is
        // reserved for "none".
        val reminders = mapOf<Int, RelativeReminder>(
            1 to RelativeReminder(RelativeTime.BEFORE, 0),
            2 to RelativeReminder(RelativeTime.BEFORE, 15),
            3 to RelativeReminder(RelativeTime.BEFORE, 60),
            4 to RelativeReminder(RelativeTime.BEFORE, 60 * 4),
            5 to RelativeReminder(RelativeTime.ON_THE_DAY, 60 * 9),
            6 to RelativeReminder(RelativeTime.ON_THE_DAY, 60 * 13),
            7 to RelativeReminder(RelativeTime.ON_THE_DAY, 60 * 16)
        )

        val options = reminders.map { (time, relativeReminder) ->
            ChipPicker.OptionItem(time, relativeReminder.formatReminder(requireContext(), withPrefix = true))
        }
                .sortedBy { it.id }

        // The "none" chip is appended after the sorted presets, so it is always shown last.
        val list = options.plus(ChipPicker.OptionItem(0, noneString))

        // Passing null preselects no chip, so the current reminder is not highlighted.
        ChipPicker.show(requireContext(), getString(R.string.task_default_reminder), list, null) {
            // Id 0 clears the stored default; any other id is serialized from the map, and an id
            // missing from the map writes nothing but still triggers a rebind.
            if (it.id == 0) {
                settings.setTaskDefaultReminder(null)
            } else {
                reminders[it.id] ?. let { reminder ->
                    settings.setTaskDefaultReminder(reminder.serializeReminder())
                }
            }

            bindSettings()
        }
    }

    private fun showTimelinePicker() {
        val currentTime = settings.getTaskDefaultTime("timeline")

        // Each chip id is the option's value, which lets currentTime.value preselect the stored
        // choice and lets the callback map the id back to an option.
        val options = TaskDefaultTimeOption.values()
                .sortedBy { it.value }
                .map {
                    ChipPicker.OptionItem(it.value, requireContext().getString(it.labelRes))
                }

        ChipPicker.show(requireContext(), "", options, currentTime.value) {
            settings.setTaskDefaultTime("timeline", TaskDefaultTimeParser.taskDefaultTimeOption(it.id))

            bindSettings()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.trackScreen(this)

        settings = SharedPreferencesSettings.getDefault()

        noneString = requireContext().getString(R.string.generic_none)

        scrollView = view.findViewById(R.id.scroll_root)

        // Each TaskSoundPicker reads and writes the sound manager under its own type key, "task"
        // here and "checklist" below, using its row and value view ids.
        completionSoundComponent = TaskSoundPicker(
                context = requireContext(),
                root = view,
                rowId = R.id.sonification_container,
                valueId = R.id.sonification_value,
                optionGetter = {
                    SoundPoolManager.getSoundManager().getSoundForType("task")
                },
                onOptionChanged = {
                    SoundPoolManager.getSoundManager().setSoundForType("task", it)
                }
        )

        checklistCompletionSoundComponent = TaskSoundPicker(
                context = requireContext(),
                root = view,
                rowId = R.id.sonification_container_chk,
                valueId = R.id.sonification_value_chk,
                optionGetter = {
                    SoundPoolManager.getSoundManager().getSoundForType("checklist")
                },
                onOptionChanged = {
                    SoundPoolManager.getSoundManager().setSoundForType("checklist", it)
                }
        )

        view.findViewById<View>(R.id.reminder_container).setOnClickListener {
            showReminderPicker()
        }
        reminderValue = view.findViewById(R.id.reminder_value)

        view.findViewById<View>(R.id.timeline_time_container).setOnClickListener {
            showTimelinePicker()
        }
        timelineTimeValue = view.findViewById(R.id.timeline_time_value)

        moveToBottomSwitch = view.findViewById(R.id.completed_items)
        // A click listener runs after the switch has toggled, so isChecked already holds the new
        // state; ResultBus is notified before the labels are rebound.
        moveToBottomSwitch.setOnClickListener {
            settings.setMoveCompletedChecklistItemsToBottom(moveToBottomSwitch.isChecked)
            ResultBus.notifyChanged()
            bindSettings()
        }

        // Scroll to and highlight the requested setting once per path
        (screen as? TaskSettingsPath) ?. let {
            // The highlight runs only when the path names a view id and has not been selected yet;
            // isSelected is set even when that view is not found, so revisiting the same path
            // never highlights again.
            it.themeId ?. let { themeId ->
                if (!it.isSelected) {
                    view.findViewById<View>(themeId) ?. let {
                        // The coroutine waits 600 ms on the main thread, then scrolls so that the
                        // row's y position, minus 24, sits at the top, and tints its background.
                        highlightJob = GlobalScope.launch(Dispatchers.Main) {
                            delay(600)
                            scrollView.smoothScrollTo(0, it.y.toInt() - 24)

                            AnimationHelpers.highlight(it)
                            it.setBackgroundColor(ColorUtils.resolveAttrColor(requireContext(), R.attr.colorSecondary, 80))
                        }
                    }
                }

                it.isSelected = true
            }
        }

        // Fills the labels with the stored values when the view is first created.
        bindSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops a pending highlight from touching scrollView or calling requireContext
        // after the view is gone.
        highlightJob?.cancel()
        highlightJob = null
        completionSoundComponent.release()
        checklistCompletionSoundComponent.release()
    }

    override fun getScreenName(): String {
        return "task default settings"
    }
}
