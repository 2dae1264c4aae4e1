/*
 * Drives a bottom-sheet picker where the user chooses a date from quick options (today, tomorrow,
 * next week, a custom picked date, or none) and optionally a time, then receives the pair. The
 * companion's show inflates the sheet, builds the controller around its reschedule component and
 * calls bind, which seeds currentDate and selectedTime and wires the done, remove-time and
 * time-picker clicks. Option clicks go through onOptionSelected, which sets selection and
 * currentDate. Every state change ends in updateViews, which redraws the summary line, the option
 * labels and the time row from these shared fields.
 */
package com.obnelor.reflog.features.note.dates

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.util.findViewTyped
import app.ui.util.show
import app.ui.util.dpToPx
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.datetime.nextHour
import com.obnelor.reflog.datetime.startOfWeek
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.setTextSizePx
import com.obnelor.reflog.widgets.pickers.DatePickerHelper
import com.obnelor.reflog.widgets.pickers.TimePickerHelper
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class RescheduleSheet(
        private val fragment: Fragment,
        private val itemView: View,
        private val onCancel: (() -> Unit)?,
        private val onSelected: (date: LocalDate?, time: LocalTime?) -> Unit) {

    /**
     * requireContext throws if the fragment is not attached, so the sheet must be built while it
     * is attached.
     */
    private val context = fragment.requireContext()

    private val todayOption = DateSuggestionViewHolder(itemView.findViewTyped(R.id.date_today), QuickDate.TODAY, this::onOptionSelected)
    private val tomorrowOption = DateSuggestionViewHolder(itemView.findViewTyped(R.id.date_tomorrow), QuickDate.TOMORROW, this::onOptionSelected)
    private val nextWeekOption = DateSuggestionViewHolder(itemView.findViewTyped(R.id.date_next_weel), QuickDate.NEXT_WEEK, this::onOptionSelected)
    private val customOption = DateSuggestionViewHolder(itemView.findViewTyped(R.id.date_custom), QuickDate.CUSTOM, this::onOptionSelected)
    private val removeOption = DateSuggestionViewHolder(itemView.findViewTyped(R.id.date_remove), QuickDate.NO_DATE, this::onOptionSelected)

    private val timeContainer = itemView.findViewTyped<View>(R.id.time_container)
    private val timeContent = itemView.findViewTyped<TextView>(R.id.time_content)
    private val removeTime = itemView.findViewTyped<View>(R.id.remove_time)
    private val dateTimeContent = itemView.findViewTyped<TextView>(R.id.date_time_content)
    private val doneCta = itemView.findViewTyped<View>(R.id.done_cta)

    /**
     * today and tomorrow are fixed when the sheet is built and feed only the option labels and
     * formatDate's short-day check, while resolveDate reads the clock again on each call.
     */
    private val today = LocalDate.now()

    private val tomorrow = today.plusDays(1)

    private val dateFormatter = DateFormatter.getInstance()

    /**
     * Stays null until the user taps an option, because bind does not set it; with an initial date
     * from bind, no option is selected yet and the time row is shown.
     */
    private var selection: QuickDate? = null

    private var selectedTime: LocalTime? = null

    private var currentDate: LocalDate? = null

    /**
     * Kept apart from currentDate, so the custom option keeps showing and pre-filling the last
     * picked date after another option is chosen.
     */
    private var customDate: LocalDate? = null

    init {
        timeContent.setTextSizePx(dpToPx(context, 20))
        // The cancel button is optional in the layout and is hidden when no onCancel callback is
        // given.
        itemView.findViewById<View>(R.id.cancel_cta)?.let {
            it.show(onCancel != null)
            it.setOnClickListener {
                onCancel?.invoke()
            }
        }
    }

    fun bind(date: LocalDate?, time: LocalTime?) {
        selectedTime = time
        currentDate = date
        updateViews()

        // Listeners are reassigned on every bind, and done reports whatever currentDate and
        // selectedTime hold at click time, which are the bind values if nothing was changed.
        doneCta.setOnClickListener {
            onSelected(currentDate, selectedTime)
        }

        removeTime.setOnClickListener {
            selectedTime = null
            updateViews()
        }

        timeContainer.setOnClickListener {
            // With no time chosen yet, the picker starts from nextHour() applied to the current
            // time; the picked hour and minute replace selectedTime with seconds at zero.
            val t = selectedTime ?: LocalTime.now().nextHour()
            TimePickerHelper.showTimePicker(context, t) { hour, minute ->
                selectedTime = LocalTime.of(hour, minute)
                updateViews()
            }
        }
    }

    /**
     * Today and tomorrow get the short day format and any other date the month-date-with-day
     * format; null gives an empty string, so the custom option's label is blank until a date is
     * picked.
     */
    private fun formatDate(date: LocalDate?): String {
        return date?.let {
            (if (it == today || it == tomorrow) dateFormatter.formatShortDay(it) else dateFormatter.formatMonthDateWithDay(it))
        } ?: ""
    }

    /**
     * Maps the selection to a date: TODAY and TOMORROW read the clock now, and NEXT_WEEK is
     * startOfWeek for today with the context's week start, plus seven days. NO_DATE and a null
     * selection both give null.
     */
    private fun resolveDate(): LocalDate? {
        return when (selection) {
            QuickDate.TODAY -> LocalDate.now()
            QuickDate.TOMORROW -> LocalDate.now().plusDays(1)
            QuickDate.NEXT_WEEK -> {
                val today = LocalDate.now()
                val firstDayOfWeek = itemView.context.getWeekStart()
                today.startOfWeek(firstDayOfWeek).plusDays(7)
            }
            QuickDate.CUSTOM -> customDate
            else -> null
        }
    }

    private fun onOptionSelected(option: QuickDate) {
        // CUSTOM changes selection only once the picker returns a date, so leaving the picker
        // keeps the previous choice; the picker opens at the last custom date or at today.
        if (option == QuickDate.CUSTOM) {
            val date = customDate ?: LocalDate.now()
            DatePickerHelper.showDatePicker(fragment, date) { d: LocalDate ->
                selection = QuickDate.CUSTOM
                customDate = d
                currentDate = d
                updateViews()
            }
        } else {
            selection = option
            currentDate = resolveDate()
            updateViews()
        }
    }

    private fun updateViews() {
        // Same rule as resolveDate's NEXT_WEEK case, used here only for that option's label.
        val nextWeek = today.startOfWeek(context.getWeekStart()).plusDays(7)

        val dateKey = currentDate?.let {
            dateFormatter.formatMonthDateWithDay(it)
        }

        val timeKey = selectedTime?.let {
            TimelineUtils.formatTime(it)
        } ?: ""

        // A missing date shows the no-date string even when a time is set; a date alone shows the
        // date, and a date with a time shows both joined by an en dash.
        dateTimeContent.text = if (dateKey == null) {
            context.getString(R.string.generic_no_date)
        } else if (timeKey.isEmpty()) {
            dateKey
        } else {
            "$dateKey \u2013 $timeKey"
        }

        todayOption.setContent(formatDate(today), selection)

        tomorrowOption.setContent(formatDate(tomorrow), selection)

        nextWeekOption.setContent(formatDate(nextWeek), selection)

        customOption.setContent(formatDate(customDate), selection)

        removeOption.setContent("", selection)

        // The time row hides only when the user picked NO_DATE; a null selection still shows it.
        timeContainer.show(selection != QuickDate.NO_DATE)
        removeTime.show(selectedTime != null)
        timeContent.text = selectedTime?.let {
            TimelineUtils.formatTime(it)
        } ?: context.getString(R.string.cta_add_time)
    }

    companion object {
        fun show(fragment: Fragment, date: LocalDate? = null, time: LocalTime? = null, onSelected: (date: LocalDate?, time: LocalTime?) -> Unit) {
            val context = fragment.requireContext()
            val dialog = BottomSheetFactory.create(context, R.layout.note_reschedule_component_layout)

            // If the layout has no reschedule component, no controller is built and the sheet
            // opens without any handlers.
            dialog.findViewById<View>(R.id.reschedule_component)?.let {
                // Both the cancel button and done dismiss the dialog, and done passes the choice
                // on first.
                val c = RescheduleSheet(fragment, it, { dialog.dismiss() }) { d, t ->
                    onSelected(d, t)
                    dialog.dismiss()
                }
                c.bind(date, time)

                // Dismissing the sheet still applies a date option that was picked
                dialog.setOnCancelListener {
                    // Cancelling reports resolveDate() rather than currentDate, so CUSTOM yields
                    // customDate. With no option tapped, nothing is reported, even if the time was
                    // changed.
                    if (c.selection != null) {
                        onSelected(c.resolveDate(), c.selectedTime)
                    }
                }
            }

            dialog.show()
        }
    }
}
