package com.obnelor.reflog.features.reminders.details

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle
import java.util.Locale

/**
 * Seven day toggles, Monday first. The selection is a list of seven flags (1 chosen, 0 not), the
 * same form as ReminderMetadata.weekly. Each tap reports the new selection to the instant callback.
 */
class SelectDaysContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val selected = IntArray(7)
    private var instantCallback: ((List<Int>) -> Unit)? = null

    private val dayViews: List<TextView> = DayOfWeek.values().mapIndexed { index, day ->
        TextView(context).apply {
            text = day.getDisplayName(TextStyle.NARROW, Locale.getDefault())
            gravity = Gravity.CENTER
            setOnClickListener {
                selected[index] = if (selected[index] == 1) 0 else 1
                render()
                instantCallback?.invoke(getSelectedDays())
            }
        }
    }

    init {
        orientation = HORIZONTAL
        dayViews.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        render()
    }

    fun setInstantCallback(callback: (List<Int>) -> Unit) {
        instantCallback = callback
    }

    fun getSelectedDays(): List<Int> = selected.toList()

    /**
     * A list of any other length than seven selects nothing. The callback also hears the set
     * days, so the count shown next to the days follows.
     */
    fun setDays(days: List<Int>) {
        for (i in 0 until 7) {
            selected[i] = if (days.size == 7 && days[i] == 1) 1 else 0
        }
        render()
        instantCallback?.invoke(getSelectedDays())
    }

    private fun render() {
        dayViews.forEachIndexed { index, view ->
            view.isSelected = selected[index] == 1
            view.alpha = if (selected[index] == 1) 1f else 0.4f
        }
    }
}
