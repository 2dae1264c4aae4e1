/*
 * Binds a timeline tip row whose root view is a LazyViewContainer. Depending on the TipItem, it
 * fills the container with either an info layout or an empty-page illustration.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import app.ui.util.literalText
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.LazyViewContainer
import com.xiayihui.tools.R

class SpacerViewHolder(parent: ViewGroup): TimelineViewHolder(parent.inflate(R.layout.timeline_empty_state_item_layout)) {

    /**
     * The inflated root must be a LazyViewContainer, or construction throws ClassCastException.
     */
    private val container = itemView as LazyViewContainer

    override fun bind(item: TimelineItem, isSelected: Boolean) {
        item as TimelineItem.TipItem

        // When info is true, the info layout loads with no setup. When it is false, an
        // EmptyPageView loads, bound with an empty title, empty text and a no-data drawable.
        if (item.info) {
            container.setContent(R.layout.timeline_empty_info_layout, {})
        } else {
            container.setContent(R.layout.empty_page_view, {
                (it as EmptyPageView)
                        .bind(EmptyPageInfo(literalText(""), literalText(""), R.drawable.ic_undraw_no_data_qbuo))
            })
        }
    }

    override fun getType(): String? {
        return "empty-state"
    }
}
