/*
 * Shows or hides a checklist connector line and sets its bottom margin from whether the row is
 * last and whether it is checked.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import app.ui.util.dpToPx
import app.ui.util.setTagProperty
import app.ui.util.show
import app.ui.util.updateTagProperty

class ChecklistLineBinder(private val line: View) {
    private val marginBottom = line.dpToPx(4)

    init {
        line.setTagProperty("checklist_added", false)
    }

    fun updateVisibility(isLast: Boolean, isChecked: Boolean) {
        // show the line unless this is the last item and isChecked is false
        line.show(!isLast || isChecked)

        line.updateTagProperty("checklist_added", isChecked) { view, _, b2 ->
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // Checked rows get no bottom margin and unchecked rows get 4 dp.
            params.bottomMargin = if (b2 == true) 0 else marginBottom
            view.layoutParams = params
            view.requestLayout()
        }
    }
}
