package com.obnelor.reflog.features.reminders.details

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import app.ui.util.emptyAsNull
import app.ui.util.getTrimmedText
import app.ui.util.hideKeyboardOnScroll
import app.ui.util.makeMultilineWithoutEnter
import app.ui.util.resolveText
import app.ui.util.setVisible
import app.ui.util.shake
import app.ui.util.showKeyboard
import app.ui.util.toEditable
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.weekStart
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.features.reminders.list.ReminderListScreen
import com.obnelor.reflog.features.reminders.repeat.RepeatPanel
import com.obnelor.reflog.features.reminders.repeat.RepetitionState
import com.obnelor.reflog.features.tags.component.ManageTagsComponent
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.widgets.dialogs.DialogHelper
import com.obnelor.reflog.widgets.dialogs.DialogStyle
import com.obnelor.reflog.widgets.pickers.TimePickerHelper
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

class ReminderDetailsFragment: BaseFragment() {

    private lateinit var container: NestedScrollView

    private lateinit var title: EditText
    private lateinit var description: EditText

    private lateinit var reminderTime: TextView
    private lateinit var reminderTimeHeader: View

    private lateinit var repetitionComponent: RepeatPanel
    private lateinit var createNoteWhenDone: AppCompatCheckBox
    private lateinit var showInTimeline: AppCompatCheckBox

    private lateinit var manageTagsComponent: ManageTagsComponent

    private var initialized = false

    private lateinit var timezone: ZoneId

    private lateinit var viewModel: BaseViewModel<ReminderDetailsState>

    private fun processEvents(event: TransientEvent) {

        when (event) {
            is ReminderEffect.ValidationError -> {
                view?.let {
                    showSnackbar(it, resolveText(requireContext(), event.message), action = null)
                }

                // An error on "title" shakes the title field. Any other field is treated as a
                // repetition error, and the panel is switched to the mode the error names.
                if (event.errorType == "title") {
                    title.shake()
                } else {
                    repetitionComponent.setMode(event.repeatMode)
                }
            }
            is ReminderEffect.Created -> {
                ResultBus.shared.post("user reminder created", AnalyticsParams.of(event.reminder))

                // a newly opened reminder moves on to the reminder list, otherwise go back
                val details = (currentScreen() as? ReminderDetailsPath?)?.details
                // A reminder opened from new details is replaced by the reminder list, so back
                // does not return to the finished form.
                if (details?.isNew() == true) {
                    currentScreen()?.replaceWith(ReminderListScreen())
                } else {
                    currentScreen()?.goBack()
                }
            }
            is ReminderEffect.Updated -> {
                ResultBus.shared.post("reminder updated", AnalyticsParams.of(event.reminder))
                currentScreen()?.goBack()
            }
            is ReminderEffect.Complete, is ReminderEffect.Dismiss -> {
                currentScreen()?.goBack()
            }
            is ReminderEffect.Deleted -> {
                ResultBus.shared.post("reminder deleted", AnalyticsParams.of(event.reminderId))
                currentScreen()?.goBack()
            }
        }
    }

    private fun renderState(state: ReminderDetailsState) {
        // The form becomes visible only once a loaded state arrives.
        container.setVisible()

        // The text fields are filled from state only on the first loaded render, so later renders
        // never overwrite what the user is typing or move the cursor. An empty stored title or
        // description falls back to its default.
        if (!initialized) {
            this.title.text = (state.title.emptyAsNull() ?: state.reminder.title).toEditable()
            this.description.text = (state.description.emptyAsNull() ?: state.reminder.description).toEditable()

            initialized = true

            // This places the cursor at the end of the prefilled text.
            this.title.setSelection(this.title.text.toString().length)
            this.description.setSelection(this.description.text.toString().length)

            // The keyboard opens by itself only when a new reminder is being created.
            if (state.mode == ReminderEditMode.CREATE) {
                showKeyboard(this.title)
            }
        }

        bindReminderTime(state)
        repetitionComponent.render(
            RepetitionState(
                state.repeatMode,
                state.metadata,
                state.startDate,
                state.endTime
            )
        )

        // Setting isChecked in code does not fire the click listeners below, so rendering never
        // dispatches these values back.
        createNoteWhenDone.isChecked = state.createNoteWhenDone
        showInTimeline.isChecked = state.showInTimeline

        manageTagsComponent.render(state.tagFilter)
    }

    @SuppressLint("SetTextI18n")
    private fun bindReminderTime(state: ReminderDetailsState) {
        // The zone suffix appears only when editing a reminder whose stored zone differs from the
        // device zone captured in onCreate. For example, "( Europe/Paris )" is shown on a device
        // set to Asia/Tokyo.
        val timeZone = if (state.mode == ReminderEditMode.EDIT && state.timezone != timezone) {
            " ( ${state.timezone} )"
        } else {
            ""
        }

        reminderTime.text = "${TimelineUtils.formatDateTime(state.time)}$timeZone"
        // Listeners are rebound on every render so the picker opens at the latest reminder time.
        reminderTime.setOnClickListener {
            showTimePicker(state.time)
        }

        reminderTimeHeader.setOnClickListener {
            showTimePicker(state.time)
        }
    }

    private fun submitReminder(closeAfterSave: Boolean) {
        val title = this.title.getTrimmedText()
        val description = this.description.getTrimmedText()
        val days = repetitionComponent.getSelectedDays()
        viewModel.dispatch(ReminderActions.Submit(title, description, days, closeAfterSave))
    }

    private fun confirmDelete() {
        DialogHelper.show(requireContext(), DialogStyle.Delete) {
            viewModel.dispatch(ReminderActions.Delete)
        }
    }

    private fun confirmDiscard() {
        DialogHelper.show(requireContext(), DialogStyle.Discard) {
            viewModel.dispatch(ReminderActions.Cancel)
        }
    }

    private fun showTimePicker(time: LocalTime) {
        TimePickerHelper.showTimePicker(requireContext(), time) { hour, minute ->
            viewModel.dispatch(ReminderActions.SetTime(hour, minute))
        }
    }

    override fun getMenuItems(): List<AppBarOption>? {
        // Delete is offered only for an existing reminder, one that has an id.
        return if ((currentScreen() as? ReminderDetailsPath?)?.reminderId != null) {
            listOf(AppBarOption.delete())
        } else {
            null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.track(this)

        view.findViewById<NestedScrollView>(R.id.container)?.hideKeyboardOnScroll()

        container = view.findViewById(R.id.container)
        title = view.findViewById(R.id.title)
        title.makeMultilineWithoutEnter(3)
        description = view.findViewById(R.id.description)
        reminderTime = view.findViewById(R.id.reminder_time)
        reminderTimeHeader = view.findViewById(R.id.reminder_time_header)
        repetitionComponent = RepeatPanel(this, view, true) {
            viewModel.dispatch(it)
        }
        view.findViewById<View>(R.id.done_cta).setOnClickListener {
            submitReminder(false)
        }

        createNoteWhenDone = view.findViewById(R.id.reminder_create_log)
        // A click listener reads isChecked after the box has already toggled, so the new value is
        // dispatched.
        createNoteWhenDone.setOnClickListener {
            viewModel.dispatch(ReminderActions.CreateNoteChanged(createNoteWhenDone.isChecked))
        }

        showInTimeline = view.findViewById(R.id.reminder_show_timeline)
        showInTimeline.setOnClickListener {
            viewModel.dispatch(ReminderActions.ShowInTimelineChanged(showInTimeline.isChecked))
        }

        manageTagsComponent = ManageTagsComponent(this, view) {
            viewModel.dispatch(it)
        }

        viewModel = ViewModelProvider(this, ReminderDetailsViewModelFactory()).get(RemindersViewModel::class.java)
        viewModel.observeState(viewLifecycleOwner) {
            // States that are not loaded yet are ignored.
            if (it?.loading == true) {
                renderState(it)
            }
        }
        addSubscription(viewModel.subscribe(this::processEvents))

        // State and event observers are attached before Load is dispatched, so what the load
        // produces reaches this fragment.
        val dateTime = requireContext().weekStart()

        viewModel.dispatch(ReminderActions.Load(
            dateTime,
            (currentScreen() as? ReminderDetailsPath?)?.reminderId,
            (currentScreen() as? ReminderDetailsPath?)?.details))
    }

    override fun onOptionSelected(option: String, menuItemView: View) {
        if (option == "delete") {
            confirmDelete()
        }
    }

    override fun getScreenName(): String {
        return if ((currentScreen() as? ReminderDetailsPath?)?.reminderId != null) {
            "reminder details"
        } else {
            "create reminder"
        }
    }

    /**
     * Back navigation is always blocked here. The reminder is submitted with closeAfterSave set,
     * and leaving the screen happens on the Created, Updated or Closed event instead.
     */
    override fun isPopEnabled(): Boolean {
        submitReminder(true)
        return false
    }

    override fun getTitle(context: Context): String {
        return if ((currentScreen() as? ReminderDetailsPath?)?.reminderId != null) {
            context.getString(R.string.reminder_details_screen_title)
        } else {
            context.getString(R.string.reminder_create_screen_title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The device zone is read once per fragment creation and then compared with each
        // reminder's zone.
        timezone = ZoneId.systemDefault()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reminder_detail_screen_layout, container, false)
    }

    /**
     * The trimmed text and selected days are saved as a draft whenever the screen pauses, even if
     * it is never submitted.
     */
    override fun onPause() {
        super.onPause()
        viewModel.dispatch(ReminderActions.Edit(
            title.text.toString().trim(),
            description.text.toString().trim(),
            repetitionComponent.getSelectedDays()
        ))
    }
}
