/*
 * Binds one quick-date suggestion row. The constructor fills the icon and label from its QuickDate
 * and reports that QuickDate on click. After that, setContent updates the secondary text and
 * highlights the row when the chosen QuickDate equals this row's. The selected flag remembers the
 * last highlight state, so the background is replaced only when that state flips.
 */
package com.obnelor.reflog.features.note.dates

import android.view.View
import android.widget.TextView
import app.ui.util.UiText
import app.ui.util.defaultRippleBackgroundForView
import app.ui.util.dpToPx
import app.ui.util.findView
import app.ui.util.getTintedDrawable
import app.ui.util.resolveAttrColor
import app.ui.util.resourceText
import app.ui.util.setUiText
import com.obnelor.reflog.widgets.setDrawablePadding
import com.xiayihui.tools.R

class DateSuggestionViewHolder(private val itemView: View,
                               private val selection: QuickDate,
                               onSelected: (QuickDate) -> Unit) {

    private val suggestionView: TextView
    private val contentView: TextView

    /**
     * Starts false, so a first setContent call that doesn't match this row leaves the inflated
     * background untouched.
     */
    private var selected = false

    init {
        suggestionView = itemView.findView(R.id.date_suggestion)
        contentView = itemView.findView(R.id.date_content)

        setSuggestion(selection.iconRes, resourceText(selection.labelRes))
        itemView.setOnClickListener { onSelected(selection) }
    }

    fun setContent(content: String, selection: QuickDate?) {
        contentView.text = content
        // The row's own QuickDate is never null, so a null selection always clears the highlight.
        val selected = selection == this.selection
        if (this.selected != selected) {
            this.selected = selected
            if (selected) {
                itemView.setBackgroundColor(itemView.resolveAttrColor(R.attr.backgroundSecondaryColor))
            } else {
                // Replaces the solid colour with the default ripple background, so the row still
                // gives touch feedback when it is not selected.
                itemView.background = defaultRippleBackgroundForView(itemView)
            }
        }
    }

    fun setSuggestion(iconRes: Int, suggestion: UiText) {
        // The icon goes in the start slot, so it moves to the right side in right-to-left layouts.
        suggestionView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                itemView.context.getTintedDrawable(iconRes, R.attr.primaryTextColor),
                null,
                null,
                null
        )
        // Sets 20dp between the icon and the label, converted to pixels for the screen density.
        suggestionView.setDrawablePadding(itemView.context.dpToPx(20))
        suggestionView.setUiText(suggestion)
    }
}
