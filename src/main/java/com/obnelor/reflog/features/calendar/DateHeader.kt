/*
 * A row of a previous arrow, the formatted day and a next arrow, built in code. The arrows move
 * the date by one day and a tap on the title jumps to today; each goes through switchTo, which
 * shows the date and then reports it. setDate alone only updates the text and reports nothing.
 */
package com.obnelor.reflog.features.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.obnelor.reflog.datetime.DateFormatter
import org.threeten.bp.LocalDate

/**
 * The day shown in day mode, with arrows to the previous and the next day.
 */
class DateHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Padding values are in pixels, as setPadding takes them.
     */
    private val previous = TextView(context).apply { text = "‹"; setPadding(32, 16, 32, 16) }
    private val title = TextView(context).apply { gravity = Gravity.CENTER }
    private val next = TextView(context).apply { text = "›"; setPadding(32, 16, 32, 16) }

    private var date: LocalDate = LocalDate.now()
    private var onDateSwitched: (DateSelection) -> Unit = { }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(previous)
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(next)

        previous.setOnClickListener { switchTo(date.minusDays(1)) }
        next.setOnClickListener { switchTo(date.plusDays(1)) }
        title.setOnClickListener { switchTo(LocalDate.now()) }
    }

    fun setOnDateSwitched(listener: (DateSelection) -> Unit) {
        onDateSwitched = listener
    }

    fun setDate(date: LocalDate) {
        this.date = date
        title.text = DateFormatter.getInstance().formatRelativeDay(context, date)
    }

    private fun switchTo(date: LocalDate) {
        setDate(date)
        // The last argument is true only when the new date equals today, for example after a tap
        // on the title.
        onDateSwitched(DateSelection(date, SelectionSource.DATE_SWITCHER, date == LocalDate.now()))
    }
}
