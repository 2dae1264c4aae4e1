/*
 * A horizontal row of seven equal-width labels that name the calendar's weekday columns with
 * narrow, locale-specific day names. setWeekStart fills the labels by stepping one day at a time
 * from the start of the current week for the chosen first weekday. getViews lets callers reach the
 * labels directly.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.ui.util.DimensionUtils
import app.ui.util.updatePadding
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.datetime.narrowDisplayName
import com.obnelor.reflog.datetime.startOfWeek
import com.xiayihui.tools.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

class WeekHeader: LinearLayout {

    /**
     * Declared before init, so the seven views exist when init styles them and adds them.
     */
    private val views = (0 until 7).map { TextView(context) }

    init {
        orientation = HORIZONTAL
        for (view in views) {
            TextViewCompat.setTextAppearance(view, R.style.Text_Secondary_Medium)
            view.updatePadding(DimensionUtils.dpToPx(this, 4))
            view.gravity = Gravity.CENTER
            // Zero width with weight 1 splits the row evenly among the seven labels.
            val params = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
                marginStart = DimensionUtils.dpToPx(this@WeekHeader, 4)
                marginEnd = DimensionUtils.dpToPx(this@WeekHeader, 4)
            }

            addView(view, params)
        }
    }

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, styleResId: Int): super(context, attrs, styleResId)

    fun getViews(): List<TextView> = views

    /**
     * Labels follow the real dates of this week from its start. With MONDAY, index 0 gets Monday's
     * narrow name and index 6 gets Sunday's.
     */
    fun setWeekStart(weekStartAt: DayOfWeek) {
        val currentDate = LocalDate.now()
        val weekStart = currentDate.startOfWeek(weekStartAt)
        val locale = getLocale(context)

        views.forEachIndexed { index, textView ->
            textView.text = weekStart.plusDays(index.toLong())
                    .dayOfWeek
                    .narrowDisplayName(locale)
        }
    }
}
