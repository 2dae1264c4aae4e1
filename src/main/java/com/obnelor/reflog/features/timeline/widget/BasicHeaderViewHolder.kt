/*
 * Renders a divider item's title as a text header, so the inflated root view must itself be a
 * TextView.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.textToString
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

class BasicHeaderViewHolder(parent: ViewGroup): TimelineViewHolder(parent.inflate(R.layout.timeline_basic_header_item_layout)) {

    private val headerView: TextView = itemView as TextView

    private var selectedItem: TimelineItem.ItemDivider? = null

    override fun bind(item: TimelineItem, isSelected: Boolean) {
        // Binding any item other than ItemDivider throws ClassCastException.
        item as TimelineItem.ItemDivider
        selectedItem = item
        headerView.text = textToString(item.title(), headerView.context)
    }

    /**
     * The type comes from the bound divider's key, so it is null before the first bind.
     */
    override fun getType(): String? {
        return selectedItem?.let { it.key().toString() }
    }
}
