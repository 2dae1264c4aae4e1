/*
 * Shows a repeating reminder's end date in a header/content pair, and opens a date picker when
 * either line is tapped. The picked day goes to onSelected as a ZonedDateTime at midnight. If an
 * end date is already set, a remove button sends null instead. The view never stores the choice
 * itself, so the caller must pass it back through setDate to refresh the label and the picker's
 * starting state.
 */
package com.obnelor.reflog.features.reminders.repeat

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.toZonedDateTime
import com.obnelor.reflog.widgets.pickers.DatePickerHelper
import com.xiayihui.tools.R
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class EndDateView(
        private val fragment: Fragment,
        root: View,
        onSelected: (ZonedDateTime?) -> Unit
) {
    private val context: Context = fragment.requireContext()

    private val headerView: TextView = root.findViewById(R.id.item_end_date_header)
    private val contentView: TextView = root.findViewById(R.id.item_end_date_content)

    private val formatter = DateFormatter.getInstance()

    /**
     * Null means the repeat does not end. It decides which picker opens and which day is preset.
     */
    private var date: ZonedDateTime? = null

    init {
        val onClick: (View) -> Unit = {
            val dateLimit = LocalDate.now().plusDays(1)
            val selectedDate = date?.toLocalDate() ?: LocalDate.now().plusMonths(1)

            val onSetDate: (LocalDate) -> Unit = { d ->
                onSelected(d.atTime(LocalTime.MIDNIGHT).toZonedDateTime())
            }

            if (date == null) {
                // With no end date there is nothing to remove, so the plain picker is used.
                DatePickerHelper.showDatePicker(fragment, selectedDate, dateLimit, onSetDate)
            } else {
                // The extra button reports null, which setDate then shows as the "does not end"
                // text.
                DatePickerHelper.showDatePickerWithExtraButton(
                        context,
                        selectedDate,
                        dateLimit,
                        context.getString(R.string.cta_remove),
                        onExtraCta = {
                            onSelected(null)
                        },
                        selected = onSetDate
                )
            }
        }

        headerView.setOnClickListener(onClick)
        contentView.setOnClickListener(onClick)
    }

    /**
     * Call this after onSelected fires, or the label and the next picker's preset keep the old
     * date.
     */
    fun setDate(date: ZonedDateTime?) {
        this.date = date
        val dateText = date?.let { formatter.formatFullDate(it) }
                ?: context.getString(R.string.generic_does_not_end)
        contentView.text = dateText
    }
}
