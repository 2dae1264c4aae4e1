/*
 * Draws one day cell: the day number, a selected look with bold text in a contrasting color, and a
 * tinted dot when the indicator supplies a color. The view inflates its layout into itself. bind
 * must run before a tap, because the click callback reads the date stored by bind. In portrait,
 * onMeasure makes the height three quarters of the width, capped by a dimen resource. In
 * landscape, the height comes from a fixed dimen set in layoutParams.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ui.text.setBold
import app.ui.text.setRegular
import app.ui.util.ColorUtils
import app.ui.util.DimensionUtils
import app.ui.util.isViewLandscape
import app.ui.util.setTint
import app.ui.util.show
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class CalendarMonthDateItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    private val dateView: TextView
    private val overdueDot: AppCompatImageView
    /**
     * Both colors are resolved once from theme attributes when the view is built.
     */
    private val selectedTextColor = ColorUtils.resolveColor(this, R.attr.secondaryColorOnPrimary)
    private val textColor = ColorUtils.resolveColor(this, R.attr.primaryTextColor)
    private var boundDate: LocalDate? = null

    /**
     * Called with the bound date 60 ms after a tap. The default does nothing.
     */
    var onSelected: (LocalDate) -> Unit = {}

    /**
     * Read once at construction. onMeasure uses this cached value, while init checks the
     * orientation again on its own.
     */
    private val isLandscape = isViewLandscape()
    private val maxHeight = DimensionUtils.dimenSize(this, R.dimen.monthly_calendar_date_item_max_height)

    init {
        LayoutInflater.from(context).inflate(R.layout.calendar_month_date_item_layout, this, true)
        dateView = findViewById(R.id.date_view)
        overdueDot = findViewById(R.id.overdue_dot)
        setBackgroundResource(R.drawable.calendar_month_date_item_selected_bg)

        setOnClickListener {
            // The date is read when the delayed block runs, not at tap time, so a rebind in
            // between reports the newer date.
            postDelayed({ boundDate?.let(onSelected) }, 60)
        }
        layoutParams = if (!isViewLandscape()) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dimenSize(this, R.dimen.monthly_calendar_date_item_landscape_height))
        }
    }

    fun bind(formatter: DateFormatter, date: LocalDate, indicator: CalendarIndicatorData?, selected: Boolean) {
        this.boundDate = date

        dateView.text = formatter.formatDayNumber(date)
        dateView.setTextColor(if (selected) {
            selectedTextColor
        } else {
            textColor
        })

        if (selected) {
            dateView.setBold()
        } else {
            dateView.setRegular()
        }

        // setSelected refreshes the drawable state, so the background set in init can switch to
        // its selected look.
        this.isSelected = selected

        // A null indicator, or one that yields no color, hides the dot.
        val overdueColor = indicator?.indicatorColor()
        if (overdueColor != null) {
            overdueDot.setTint(overdueColor)
            overdueDot.show(true)
        } else {
            overdueDot.show(false)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!isLandscape) {
            // The height is min(width × 0.75, maxHeight). For example, a 120 px wide cell gets 90
            // px, unless maxHeight is smaller.
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(minOf((MeasureSpec.getSize(widthMeasureSpec) * 0.75).toInt(), maxHeight), MeasureSpec.EXACTLY))
        }
    }
}
