/*
 * Renders one day cell of the strip: a narrow weekday name, the day number, an underline and bold
 * accent colour when selected, and a dot for incomplete items. Views and theme colours are looked
 * up once at construction. bind stores the cell's date, which both the click handler and
 * showOverdueCount rely on, so neither does anything before the first bind.
 */
package com.obnelor.reflog.features.calendar.v2.strip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ui.text.setBold
import app.ui.text.setRegular
import app.ui.util.resolveAttrColor
import app.ui.util.resolveAttrDrawableForView
import app.ui.util.setTint
import app.ui.util.show
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.datetime.narrowDisplayName
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class CalendarStripItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    private val dayView: TextView
    private val dateView: TextView
    private val overdueDot: AppCompatImageView
    private val selectedLine: View

    private val selectedTextColor: Int
    private val primaryTextColor: Int

    /**
     * Holds the date last bound to this cell whether or not it is selected.
     */
    private var selectedDate: LocalDate? = null
    var onSelected: (LocalDate) -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.calendar_strip_date_item_layout, this, true)

        dayView = findViewById(R.id.day_view)
        dateView = findViewById(R.id.date_view)
        overdueDot = findViewById(R.id.overdue_dot)
        selectedLine = findViewById(R.id.selected_line)

        selectedTextColor = resolveAttrColor(R.attr.secondaryColorOnPrimary)
        primaryTextColor = resolveAttrColor(R.attr.primaryTextColor)

        background = resolveAttrDrawableForView(R.attr.selectableItemBackground)

        // Taps report the cell's own date, which the week holder wires to the adapter's selection
        // callback.
        setOnClickListener {
            selectedDate?.let {
                onSelected(it)
            }
        }
    }

    fun bind(formatter: DateFormatter, date: LocalDate, selected: Boolean) {
        selectedDate = date

        dateView.text = formatter.formatDayNumber(date)
        dateView.setTextColor(if (selected) {
            selectedTextColor
        } else {
            primaryTextColor
        })
        if (selected) {
            dateView.setBold()
        } else {
            dateView.setRegular()
        }

        dayView.text = date.dayOfWeek.narrowDisplayName(context.getLocale())

        selectedLine.show(selected)
    }

    fun showOverdueCount(state: Map<LocalDate, CalendarIndicatorData>) {
        val date = selectedDate ?: return
        // A day with no entry in the map, or with no incomplete value, hides the dot.
        val overdueElements = state[date]?.incomplete ?: run {
            overdueDot.show(false)
            return
        }

        // The incomplete value is passed to setTint before the dot is shown.
        overdueDot.setTint(overdueElements)
        overdueDot.show(true)
    }
}
