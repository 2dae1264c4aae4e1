/*
 * Gives one calendar day cell its label text and colour and the states of its background view. The
 * today flag controls both the label colour and the background's custom today state plus its
 * activated state, while selection maps to the background's selected state.
 */
package com.obnelor.reflog.widgets.calendar

import android.view.View
import android.widget.TextView
import app.ui.util.onTagValueChange
import app.ui.util.resolveColor
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class DateLabelBinder(val view: View) {
    private val label = view.findViewById<TextView>(R.id.date_label)
    private val background = view.findViewById<DateSelectionBackground>(R.id.date_bg)

    var date: LocalDate? = null

    /**
     * The text is assigned on every call. The colour is applied only inside the tag-change
     * callback, and the three background flags are always written.
     */
    fun bind(text: String, today: Boolean, selected: Boolean) {
        label.text = text
        // Only recolor the label when the "today" tag value changes
        label.onTagValueChange("today", today) {
            if (today) {
                label.setTextColor(resolveColor(label, R.attr.colorPrimary))
            } else {
                label.setTextColor(resolveColor(label, R.attr.primaryTextColor))
            }
        }

        // The today flag is passed on as both the custom today state and the activated state, so a
        // drawable can react to either one.
        background.today = today
        background.isActivated = today
        background.isSelected = selected
    }
}
