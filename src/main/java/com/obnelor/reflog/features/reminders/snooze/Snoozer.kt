/*
 * Shows a bottom sheet that lets the user snooze a reminder for a fixed number of minutes. When
 * the reminder belongs to a note, the same sheet can also move that note to a suggested or
 * hand-picked date and time. SnoozerFactory reads ids, entity type and notification info from a
 * Bundle into a SnoozerInput. showOptions is the entry point: it loads the note, computes
 * suggestions for today and tomorrow, then builds the sheet. Snoozing schedules a one-off alarm,
 * while rescheduling goes through RescheduleUseCase and publishes the edit. Both paths cancel the
 * source notification and report back through callFinish, which receives true only when the sheet
 * is cancelled.
 */
package com.obnelor.reflog.features.reminders.snooze

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.fromMinuteOfDay
import com.obnelor.reflog.datetime.nearestHour
import com.obnelor.reflog.datetime.showToast
import com.obnelor.reflog.datetime.toZonedDateTimeAt
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteSource2
import com.obnelor.reflog.features.note.NoteChange
import com.obnelor.reflog.features.note.dates.RescheduleUseCase
import com.obnelor.reflog.features.reminders.ReminderAction
import com.obnelor.reflog.features.reminders.ReminderAlarmScheduler
import com.obnelor.reflog.features.reminders.ReminderInterval
import com.obnelor.reflog.features.reminders.RepeatingReminder
import com.obnelor.reflog.features.settings.notifications.SnoozeDurationFormatter
import com.obnelor.reflog.notifications.CancelNotificationItem
import com.obnelor.reflog.notifications.NotificationActionHandler
import com.obnelor.reflog.scheduling.suggester.DefaultSchedulingSuggester
import com.obnelor.reflog.scheduling.suggester.SchedulingSuggester
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.BottomSheetViews
import com.obnelor.reflog.widgets.FlexView
import com.obnelor.reflog.widgets.ViewUtils
import com.obnelor.reflog.widgets.pickers.EasyDateTimePickerSheet
import com.xiayihui.tools.R
import app.ui.util.AnimationHelpers
import app.ui.util.DimensionUtils
import app.ui.util.UiText
import app.ui.util.emptyAsNull
import app.ui.util.resourceText
import app.ui.util.textToString
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds at most one sheet at a time in the dialog field. callFinish is the caller's hook: it is
 * invoked with false after a successful snooze or reschedule, and with true when the sheet is
 * cancelled.
 */
class Snoozer(
    private val context: Context,
    private val input: SnoozerInput,
    private val callFinish: (cancelAudio: Boolean) -> Unit
) {
    /**
     * The sheet currently on screen, or null. It is set in showSuggestions and cleared by the
     * sheet's cancel and dismiss listeners and by dismiss().
     */
    private var dialog: BottomSheetDialog? = null

    private val reminderId = input.reminderId
    private val reminderKey = input.reminderKey
    private val entityId = input.entityId
    private val entityType = input.entityType

    /**
     * Date and time the user picked in the custom picker. The picker callback sets both together,
     * and they stay null until a pick is confirmed, so the apply button can tell whether a custom
     * value exists.
     */
    private var customDate: LocalDate? = null
    private var customTime: LocalTime? = null

    /**
     * Created on first use, which happens in showOptions when a note is loaded or in rescheduleAt.
     */
    private val database by lazy { DbNoteRepository.create() }

    private val suggester: SchedulingSuggester = DefaultSchedulingSuggester(true)

    private val formatter = DateFormatter.create(context)

    /**
     * 24 dp converted to pixels and applied to the drawables of the snooze and reschedule headers.
     */
    private val sizePx = DimensionUtils.dpToPx(context, 24)
    private val inflater = LayoutInflater.from(context)

    /**
     * The defaults, tomorrow and LocalTime.now().nearestHour(), only seed the picker. The apply
     * button never uses them; it needs a pick the user confirmed.
     */
    private fun setupCustomPicker(dialog: BottomSheetDialog) {
        val defaultDate = LocalDate.now().plusDays(1L)
        val defaultTime = LocalTime.now().nearestHour()

        // If either view is missing from the layout, no listeners are attached and the custom
        // section does nothing.
        val dateView: TextView = dialog.findViewById(R.id.custom_date) ?: return
        val timeView: TextView = dialog.findViewById(R.id.custom_time) ?: return

        dateView.setText(R.string.generic_date)
        timeView.setText(R.string.generic_time)

        dateView.setOnClickListener {
            showDateTimePicker(context, customDate ?: defaultDate, customTime ?: defaultTime, dateView, timeView)
        }

        timeView.setOnClickListener {
            showDateTimePicker(context, customDate ?: defaultDate, customTime ?: defaultTime, dateView, timeView)
        }

        // Checks the date first, then the time, and shakes whichever field is still unset. Because
        // the picker sets both at once, either both are set or the date view shakes. Here the
        // sheet is dismissed before rescheduleAt runs.
        dialog.findViewById<View>(R.id.apply_cta)?.setOnClickListener {
            val d = customDate
            if (d != null) {
                val t = customTime
                if (t != null) {
                    dialog.dismiss()
                    rescheduleAt(d, t, "custom")
                } else {
                    AnimationHelpers.shake(timeView)
                }
            } else {
                AnimationHelpers.shake(dateView)
            }
        }
    }

    /**
     * For example, minutes = 30 at 09:15 gives a fire time of 09:45. The same minutes value is
     * formatted into the toast text.
     */
    private fun snoozeFor(minutes: Int) {
        if (reminderId == null || reminderKey == null) {
            return
        }

        val time = ZonedDateTime.now().plusMinutes(minutes.toLong())
        val text = SnoozeDurationFormatter.format(context, minutes)
        val successMessage = context.getString(R.string.notification_snoozed_toast_message, text)
        Analytics.log(AnalyticsEvent2.AppUpdateTracker.reminderSnoozed(minutes))
        scheduleReminder(time, successMessage)
    }

    /**
     * Shared end of a snooze: build a one-off reminder, hand it to the alarm scheduler, confirm
     * with a toast, cancel the notification that opened the sheet, then record the action and
     * finish.
     */
    private fun scheduleReminder(time: ZonedDateTime, toastMessage: String) {
        if (reminderId == null || reminderKey == null) {
            return
        }

        // The alarm id is the String.hashCode of the reminder id plus a fixed suffix, so every
        // snooze of the same reminder produces the same integer id.
        val scheduledId = "$reminderId-snooze"
        val reminder = RepeatingReminder(
            scheduledId.hashCode(),
            reminderId,
            reminderKey,
            -1,
            time,
            ReminderInterval.ONCE,
            true,
            null
        )

        ReminderAlarmScheduler.scheduleRepeating(context, reminder)

        context.showToast(toastMessage, R.drawable.ic_snooze_black_18dp, 1)

        input.notificationItem?.let {
            NotificationActionHandler.cancelNotification(context, it)
        }

        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default. So the log write
        // happens off the main thread, and callFinish(false) is switched back to the main thread.
        GlobalScope.launch {
            // Only reminders whose key equals "reminder_id" get a SNOOZE action written to the
            // reminder repository. Other keys skip the write but still finish.
            if (reminderKey == "reminder_id") {
                DbReminderRepository.create().createReminderAction(reminderId, ReminderAction.SNOOZE)
            }

            withContext(Dispatchers.Main) { callFinish(false) }
        }
    }

    /**
     * The button shows only the time; the day travels in the click callback along with the time.
     */
    private fun addRescheduleOption(container: FlexView, day: LocalDate, time: LocalTime, callback: (day: LocalDate, time: LocalTime) -> Unit) {
        val view = inflater.inflate(R.layout.snooze_option_item_layout, container, false) as TextView
        view.text = formatter.formatTime(time)
        view.setOnClickListener { callback(day, time) }

        container.addChildView(view)
    }

    /**
     * The note and both suggestion lists come from showOptions. An empty list hides its container
     * instead of showing a day title with no options.
     */
    private fun setupRescheduleOptions(dialog: BottomSheetDialog, note: Note2?, suggestionForToday: List<ZonedDateTime>, suggestionsForTomorrow: List<ZonedDateTime>) {
        // If the entity is not a reschedulable note, or the note's timestamp has no time, every
        // reschedule section is hidden, including the custom picker. setupCustomPicker is then
        // never called.
        if (!canReschedule() || note == null || note.timestamp?.time == null) {
            BottomSheetViews.setVisible(dialog, R.id.reschedule_header, false)

            BottomSheetViews.setVisible(dialog, R.id.reschedule_container_today, false)
            BottomSheetViews.setVisible(dialog, R.id.reschedule_container_tomorrow, false)
            BottomSheetViews.setVisible(dialog, R.id.reschedule_container_custom_header, false)
            BottomSheetViews.setVisible(dialog, R.id.reschedule_container_custom, false)
            return
        }

        val rescheduleHeader: TextView? = dialog.findViewById(R.id.reschedule_header)
        if (rescheduleHeader != null) {
            ViewUtils.setDrawableSize(rescheduleHeader, sizePx)
        }

        BottomSheetViews.setVisible(dialog, R.id.reschedule_header, true)

        BottomSheetViews.setVisible(dialog, R.id.reschedule_container_today, suggestionForToday.isNotEmpty())
        BottomSheetViews.setVisible(dialog, R.id.reschedule_container_tomorrow, suggestionsForTomorrow.isNotEmpty())
        // Once rescheduling is allowed, the custom header and picker are shown even when both
        // suggestion lists are empty.
        BottomSheetViews.setVisible(dialog, R.id.reschedule_container_custom_header, true)
        BottomSheetViews.setVisible(dialog, R.id.reschedule_container_custom, true)

        // The two callbacks differ only in the interaction source passed to rescheduleAt, which
        // ends up in the analytics event.
        val onRescheduleClick: ((day: LocalDate, time: LocalTime) -> Unit) = { day, time ->
            rescheduleAt(day, time, "Suggestions (Today)")
            dialog.dismiss()
        }

        val onRescheduleTomorrowClick: ((day: LocalDate, time: LocalTime) -> Unit) = { day, time ->
            rescheduleAt(day, time, "Suggestions (Tomorrow)")
            dialog.dismiss()
        }

        if (suggestionForToday.isNotEmpty()) {
            dialog.findViewById<FlexView>(R.id.reschedule_container_today)?.let { container ->
                addDayTitle(container, resourceText(R.string.generic_today))
                suggestionForToday.forEach {
                    addRescheduleOption(container, it.toLocalDate(), it.toLocalTime(), onRescheduleClick)
                }
            }
        }

        if (suggestionsForTomorrow.isNotEmpty()) {
            dialog.findViewById<FlexView>(R.id.reschedule_container_tomorrow)?.let { container ->
                addDayTitle(container, resourceText(R.string.generic_tomorrow))
                suggestionsForTomorrow.forEach {
                    addRescheduleOption(container, it.toLocalDate(), it.toLocalTime(), onRescheduleTomorrowClick)
                }
            }
        }

        setupCustomPicker(dialog)
    }

    /**
     * Same inflation pattern as addRescheduleOption, but labelled with the formatted duration
     * instead of a time.
     */
    private fun addSnoozeOption(container: FlexView, minutes: Int, callback: (minutes: Int) -> Unit) {
        val view = inflater.inflate(R.layout.snooze_option_item_layout, container, false) as TextView
        view.text = SnoozeDurationFormatter.format(context, minutes)
        view.setOnClickListener { callback(minutes) }
        container.addChildView(view)
    }

    private fun setupSnoozeOptions(dialog: BottomSheetDialog) {
        val snoozeHeader: TextView? = dialog.findViewById(R.id.snooze_header)
        if (snoozeHeader != null) {
            ViewUtils.setDrawableSize(snoozeHeader, sizePx)
        }

        // Stores the chosen duration under latest_snooze_duration before snoozing. The sheet is
        // dismissed afterwards, which clears the dialog field without calling callFinish(true).
        val onSnoozeClick: ((duration: Int) -> Unit) = {
            SharedPreferencesSettings.instance.putInt("latest_snooze_duration", it)
            snoozeFor(it)
            dialog.dismiss()
        }

        dialog.findViewById<FlexView>(R.id.snooze_container)?.let { container ->
            addSnoozeOption(container, 10, onSnoozeClick)
            addSnoozeOption(container, 30, onSnoozeClick)
            addSnoozeOption(container, 60, onSnoozeClick)
            addSnoozeOption(container, 4 * 60, onSnoozeClick)

            if (entityType == "repeating_reminder") {
                addSnoozeOption(container, 24 * 60, onSnoozeClick)
            }
        }
    }

    /**
     * The picker receives LocalDate.now() plus the start date and time. Its callback updates both
     * labels and stores the pick in customDate and customTime.
     */
    private fun showDateTimePicker(context: Context, date: LocalDate, time: LocalTime, dateView: TextView, timeView: TextView) {
        EasyDateTimePickerSheet.show(context, "", LocalDate.now(), date, time) { datePicked, timePicked ->
            dateView.text = formatter.formatRelativeDay(context, datePicked)
            timeView.text = formatter.formatTime(timePicked)
            customDate = datePicked
            customTime = timePicked
        }
    }

    /**
     * True only when the entity id survives emptyAsNull and the entity type is note. Reminders of
     * other entity types can be snoozed but not rescheduled.
     */
    private fun canReschedule(): Boolean {
        return entityId?.emptyAsNull() != null && entityType == "note"
    }

    /**
     * Both sections are filled and the listeners registered before show() is called.
     */
    private fun showSuggestions(note: Note2?, suggestionsForToday: List<ZonedDateTime>, suggestionsForTomorrow: List<ZonedDateTime>) {
        val dialog = BottomSheetFactory.create(context, R.layout.snooze_options_content)

        setupSnoozeOptions(dialog)
        setupRescheduleOptions(dialog, note, suggestionsForToday, suggestionsForTomorrow)

        // Cancelling is the only path that calls callFinish(true). Android's Dialog runs the
        // dismiss listener on cancel as well, but never the cancel listener on a plain dismiss, so
        // choosing an option only clears the field.
        dialog.setOnCancelListener {
            this.dialog = null
            callFinish(true)
        }

        dialog.setOnDismissListener {
            this.dialog = null
        }

        this.dialog = dialog

        dialog.show()
    }

    /**
     * Applies the same entity-type rule as canReschedule, but here only a null entity id is
     * rejected.
     */
    private fun rescheduleAt(day: LocalDate, time: LocalTime, interactionSource: String) {
        if (entityId == null || entityType != "note") {
            return
        }

        // Runs on the main thread, so the toast, notification cancel and callFinish all happen
        // there.
        GlobalScope.launch(Dispatchers.Main) {
            val zonedTime = day.toZonedDateTimeAt(time)
            val reschedule = RescheduleUseCase(database)

            val updated = reschedule.reschedule(entityId, zonedTime)

            // Only a non-null updated note leads to the analytics event, toast, edit broadcast,
            // widget refresh, notification cancel and callFinish(false). A null result does none
            // of these.
            if (updated != null) {
                Analytics.log(AnalyticsEvent2.AppUpdateTracker.noteRescheduled(interactionSource))

                // The toast text joins the relative day and the formatted time, with a comma
                // between them.
                val text = "${formatter.formatRelativeDay(context, day)}, ${formatter.formatTime(time)}"
                val successMessage = context.getString(R.string.note_rescheduled_toast_message, text)
                context.showToast(successMessage, 0, 1)

                // Publishes the edited note with source OTHER, then refreshes the app widgets.
                NoteChange.Edited(NoteSource2.OTHER, updated).notifyUpdated()
                ReflogApp.instance().refreshAppWidgets()

                input.notificationItem?.let {
                    NotificationActionHandler.cancelNotification(context, it)
                }

                callFinish(false)
            }
        }
    }

    private fun addDayTitle(container: FlexView, title: UiText) {
        val titleView = inflater.inflate(R.layout.snooze_reschedule_options_day_title, container, false) as TextView
        titleView.text = title.textToString(titleView.context)
        container.addChildView(titleView)
    }

    /**
     * Does nothing unless both reminder identifiers are present.
     */
    fun showOptions() {
        if (!isValid()) {
            return
        }

        // The note is loaded only for note entities. Otherwise note is null, and both suggestion
        // lists come back empty.
        GlobalScope.launch(Dispatchers.Main) {
            val note = if (entityType == "note" && entityId != null) {
                database.loadNote(entityId)
            } else {
                null
            }

            val suggestionsForToday = getRescheduleSuggestionForToday(note)
            val suggestionsForTomorrow = getRescheduleSuggestionForTomorrow(note)

            // The load can outlast the Activity. If the Activity is finishing by then, no sheet is
            // shown and callFinish is not called.
            if (context is Activity && context.isFinishing) {
                return@launch
            }

            showSuggestions(note, suggestionsForToday, suggestionsForTomorrow)
        }
    }

    /**
     * Closes the sheet from outside. This is a dismiss, so the cancel listener and
     * callFinish(true) do not run.
     */
    fun dismiss() {
        this.dialog?.dismiss()
        this.dialog = null
    }

    /**
     * Returns at most one time today, since only the first matching suggestion is added. The
     * HashSet and sort keep the same shape as the tomorrow variant.
     */
    internal suspend fun getRescheduleSuggestionForToday(note: Note2?): List<ZonedDateTime> {
        if (!canReschedule() || note == null) {
            return emptyList()
        }

        if (note.timestamp?.time == null) {
            return emptyList()
        }

        val today = LocalDate.now()
        val now = LocalTime.now()

        val output = HashSet<ZonedDateTime>()

        val endTime = fromMinuteOfDay(suggester.endMinuteOfDay())
        // The earliest allowed time is four hours from now. If adding four hours wraps past
        // midnight, for example 21:30 becomes 01:30, which is less than now, so minTime becomes
        // LocalTime.MAX and no practical suggestion qualifies.
        val minTime = now.plusHours(4L).let { if (it < now) LocalTime.MAX else it }

        val suggestions = suggester.suggestTimes(today)

        // Takes the first entry, in the suggester's order, that is after now, at least minTime and
        // not after endTime. Example: at 10:00, with suggestions 11:00, 15:00 and 18:00 and an end
        // of 22:00, minTime is 14:00, so the result is 15:00.
        val firstSuggestion = suggestions.firstOrNull { it > now && it >= minTime && it <= endTime }
        if (firstSuggestion != null) {
            output.add(today.toZonedDateTimeAt(firstSuggestion))
        }

        return output.toList().sorted()
    }

    /**
     * Collects up to three times for tomorrow: the first suggestion from 08:00, the first from
     * 14:00, and the note's original time of day when the suggester reports it free.
     */
    internal suspend fun getRescheduleSuggestionForTomorrow(note: Note2?): List<ZonedDateTime> {
        if (!canReschedule() || note == null) {
            return emptyList()
        }

        val originalTime = note.timestamp?.time
        if (originalTime == null) {
            return emptyList()
        }

        val tomorrow = LocalDate.now().plusDays(1L)

        val output = HashSet<ZonedDateTime>()
        val endTime = fromMinuteOfDay(suggester.endMinuteOfDay())
        val minTime1 = LocalTime.of(8, 0)
        val minTime2 = LocalTime.of(14, 0)
        val suggestions = suggester.suggestTimes(tomorrow)

        // Unlike the today variant, the end bound is exclusive here.
        val firstSuggestion = suggestions.firstOrNull { it >= minTime1 && it < endTime }
        if (firstSuggestion != null) {
            output.add(tomorrow.toZonedDateTimeAt(firstSuggestion))
        }

        // If the first suggestion at or after 08:00 is already at or after 14:00, both searches
        // return the same time and the HashSet keeps one copy. For example, suggestions 15:00 and
        // 17:00 yield only 15:00 from these two steps.
        val firstSuggestion2 = suggestions.firstOrNull { it >= minTime2 && it < endTime }
        if (firstSuggestion2 != null) {
            output.add(tomorrow.toZonedDateTimeAt(firstSuggestion2))
        }

        // The original time is not checked against the 08:00 start or the end bound, only against
        // occupancy. If it equals a suggestion, the set collapses the duplicate, and the final
        // sort orders the entries by time.
        if (!suggester.isOccupied(tomorrow, originalTime)) {
            output.add(tomorrow.toZonedDateTimeAt(originalTime))
        }

        return output.toList().sorted()
    }

    /**
     * Snoozing needs reminderId and reminderKey; the entity fields only affect rescheduling.
     */
    fun isValid(): Boolean {
        return reminderId != null && reminderKey != null
    }

    /**
     * Values come from SnoozerFactory's Bundle reads; each may be null.
     */
    data class SnoozerInput(
        val reminderId: String?,
        val reminderKey: String?,
        val entityId: String?,
        val entityType: String?,
        val notificationItem: CancelNotificationItem?
    )

    /**
     * The Bundle may be null. In that case every input is null, the resulting Snoozer fails
     * isValid, and showOptions does nothing.
     */
    class SnoozerFactory(private val context: Context, private val bundle: Bundle?) {
        fun create(callFinish: (cancelAudio: Boolean) -> Unit): Snoozer {
            val reminderId = bundle?.getString("snooze_reminder_id", "")?.emptyAsNull()
            val reminderKey = bundle?.getString("snooze_reminder_key", "")?.emptyAsNull()

            // Notification info is read only when a Bundle exists. Its three parts become the
            // CancelNotificationItem later used to cancel the notification.
            val item = bundle?.let { NotificationActionHandler.readNotificationInfo(it) }
                ?.let { CancelNotificationItem(it.first, it.second, it.third) }

            val entityId = bundle?.getString("snooze_entity_id", "")?.emptyAsNull()
            val entityType = bundle?.getString("snooze_entity_type", "")?.emptyAsNull()

            val input = SnoozerInput(
                reminderId = reminderId,
                reminderKey = reminderKey,
                entityId = entityId,
                entityType = entityType,
                notificationItem = item
            )

            return Snoozer(context, input, callFinish)
        }
    }
}
