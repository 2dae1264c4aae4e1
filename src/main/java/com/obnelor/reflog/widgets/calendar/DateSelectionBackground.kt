/*
 * Adds a custom state_today flag to a plain View's drawable state so a state-list background can
 * draw the current day differently. Changing today rebuilds the drawable state, which calls
 * onCreateDrawableState, and that merges the extra flag in.
 */
package com.obnelor.reflog.widgets.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.xiayihui.tools.R

class DateSelectionBackground @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val todayStateSet = intArrayOf(R.attr.state_today)

    var today: Boolean = false
        set(value) {
            if (field == value) {
                return
            }

            field = value

            refreshDrawableState()
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved here because mergeDrawableStates writes into free space in
        // this array and may add state_today.
        val drawableState: IntArray = super.onCreateDrawableState(extraSpace + 1)

        if (today) {
            View.mergeDrawableStates(drawableState, todayStateSet)
        }

        return drawableState
    }
}
