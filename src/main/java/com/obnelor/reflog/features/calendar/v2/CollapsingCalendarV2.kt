/*
 * Calendar header that switches between a collapsed week strip and a monthly calendar inflated
 * lazily into expandedView. Every selection path (today button, strip, monthly view) reports to
 * onDateSelected and then goes through applySelectedDate. updateViews pushes the stored date to
 * the strip, the monthly view and the month label. Expanding inflates the monthly view and shows
 * the backdrop. Collapsing clears the container, drops the reference and shows the strip again.
 */
package com.obnelor.reflog.features.calendar.v2

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.ui.util.AnimationHelpers
import app.ui.util.ColorUtils
import app.ui.util.DimensionUtils
import app.ui.util.onNewTagValue
import app.ui.util.show
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.SelectionSource
import com.obnelor.reflog.features.calendar.v2.monthly.MonthlyCalendar
import com.obnelor.reflog.features.calendar.v2.strip.CalendarStrip
import com.obnelor.reflog.widgets.LazyViewContainer
import com.xiayihui.tools.R
import androidx.core.graphics.ColorUtils.setAlphaComponent
import com.obnelor.reflog.datetime.rtl
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

class CollapsingCalendarV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val calendarStrip: CalendarStrip
    private val toggle: View
    /**
     * These are nullable because findViewById may not find them. Without expandedView, expand and
     * collapse only move the toggle and switch the labels and backdrop.
     */
    private val monthCta: TextView?
    private val expandedView: LazyViewContainer?
    private val todayCta: View

    /**
     * Stays null until the first selection; while null, updateViews skips the strip and monthly
     * view.
     */
    private var selectedDate: LocalDate? = null

    /**
     * Non-null only between populateExpandedView and collapse, so reset and updateViews reach it
     * only while expanded.
     */
    private var monthlyCalendar: MonthlyCalendar? = null

    private val monthFormatter = DateFormatter.getInstance()

    var onDateSelected: (DateSelection) -> Unit = { _ -> }

    var backdrop: View? = null
        set(value) {
            field = value
            value?.let {
                // Tints the backdrop with the app background at alpha 220 of 255, and a tap on it
                // collapses the calendar.
                it.setBackgroundColor(setAlphaComponent(ColorUtils.resolveAttrColor(this, R.attr.appBackgroundColor), 220))
                it.setOnClickListener {
                    collapseIfExpanded()
                }
            }
        }
    var onExpanded: () -> Unit = { }

    private var expanded = false

    val isExpanded: Boolean
        get() = expanded

    private val isRtl = rtl()

    init {
        LayoutInflater.from(context).inflate(R.layout.collapsing_calendar_v2_layout, this, true)
        this.setBackgroundColor(ColorUtils.resolveAttrColor(this, R.attr.colorPrimary))
        this.elevation = DimensionUtils.dpToPx(this, 4).toFloat()

        // Consumes clicks so they don't pass through the calendar.
        this.setOnClickListener { }

        todayCta = findViewById(R.id.today_cta)
        // Reports today as a selection and then stores it. updateViews then hides this button,
        // because selectedDate equals today.
        todayCta.setOnClickListener {
            val today = LocalDate.now()
            onDateSelected(DateSelection(today, SelectionSource.COLLAPSED_CALENDAR, true))
            applySelectedDate(today)
        }

        expandedView = findViewById(R.id.expanded_view)
        expandedView?.let {
            // Animates the monthly view being added to and cleared from the container.
            val transition = LayoutTransition()
            it.layoutTransition = transition
        }

        monthCta = findViewById<TextView>(R.id.month_cta)?.apply {
            setOnClickListener {
                // The month label can only expand; collapsing goes through the toggle, the
                // backdrop or the monthly view's onCollapse.
                if (!expanded) {
                    expand()
                }
            }
        }

        toggle = findViewById(R.id.toggle)
        toggle.setOnClickListener {
            toggleExpanded()
        }

        calendarStrip = findViewById<ViewPager2>(R.id.calendar_strip_pager).let {
            CalendarStrip(it) { date ->
                onDateSelected(date)
                applySelectedDate(date.date)
            }
        }
    }

    fun collapseIfExpanded() {
        if (expanded) {
            collapse()
        }
    }

    /**
     * Reloads the view data but keeps selectedDate.
     */
    fun reset() {
        calendarStrip.reload()
        monthlyCalendar?.reloadData()
    }

    /**
     * Skips onDateSelected, so a date set from outside is not reported back to the caller.
     */
    fun selectDate(date: LocalDate) {
        applySelectedDate(date)
    }

    private fun collapse() {
        expanded = false

        // The arrow is rotated 180 when collapsed and 0 when expanded.
        AnimationHelpers.rotate(toggle, 180)
        monthCta?.show(true)

        backdrop?.show(false)

        (toggle.layoutParams as LayoutParams).apply {
            // Expand always unsets startToStart; it is set back to PARENT_ID here only when isRtl is true.
            if (isRtl) {
                startToStart = LayoutParams.PARENT_ID
            }
            topMargin = 0
            toggle.layoutParams = this
        }

        expandedView?.let {
            monthlyCalendar = null
            it.clear()
            it.show(false)
            calendarStrip.setVisibility(true)
        }

        // Shows todayCta again when the selection is not today; expand hides it without checking.
        updateViews()
    }

    private fun expand() {
        expanded = true
        AnimationHelpers.rotate(toggle, 0)
        monthCta?.show(false)
        todayCta.show(false)

        backdrop?.show(true)

        // Runs before the toggle moves and before the monthly view is inflated.
        onExpanded.invoke()

        (toggle.layoutParams as LayoutParams).apply {
            // Drops the toggle 16dp and frees its start constraint; collapse restores a zero top
            // margin.
            topMargin = DimensionUtils.dpToPx(toggle, 16)
            startToStart = LayoutParams.UNSET
            toggle.layoutParams = this
        }
        toggle.requestLayout()

        expandedView?.let {
            calendarStrip.setVisibility(false)
            populateExpandedView(it)
            it.show(true)
        }
    }

    private fun populateExpandedView(view: LazyViewContainer) {
        // The callback stores the new view, wires its selection and collapse callbacks, and seeds
        // it with the current date when there is one.
        view.populate<MonthlyCalendar>(R.layout.monthly_calendar_item) {
            monthlyCalendar = it
            it.onDateSelected = { date ->
                onDateSelected(date)
                applySelectedDate(date.date)
            }
            it.onCollapse = {
                collapse()
            }
            selectedDate?.let(it::setDate)
        }
    }

    private fun applySelectedDate(date: LocalDate) {
        selectedDate = date
        updateViews()
    }

    private fun updateViews() {
        val today = LocalDate.now()
        // A null selection also shows the button, because null differs from today.
        todayCta.show(!expanded && selectedDate != today)

        // The label tracks the YearMonth of the selection, so two days in the same month give the
        // same value; a null date yields empty text.
        monthCta?.onNewTagValue("month", selectedDate?.let { YearMonth.from(it) }, { _, month ->
            monthCta.text = month?.let { monthFormatter.formatMonthYear(it) } ?: ""

        })

        selectedDate?.let {
            calendarStrip.selectDate(it)
            monthlyCalendar?.showDate(it)
        }
    }

    private fun toggleExpanded() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }
}
