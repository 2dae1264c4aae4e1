/*
 * Binds one checklist group row in the timeline. It shows the group's title, forwards taps on the
 * row to onItemSelected, and passes check toggles through a CheckableBinder to onTaskStatusUpdate.
 * The bottom margin is adjusted only for the group that is flagged as last.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.dpToPx
import app.ui.util.findViewTyped
import app.ui.util.setTagProperty
import app.ui.util.show
import app.ui.util.updateTagProperty
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

class ChecklistItemViewHolder(parent: ViewGroup, onItemSelected: (TimelineItem) -> Unit, onTaskStatusUpdate: (TimelineItem) -> Unit): TimelineViewHolder(parent.inflate(R.layout.timeline_checklist_item_layout)) {

    private val titleView = itemView.findViewById<TextView>(R.id.title)
    /**
     * Set on every bind and read by the click listener. It is null until the first bind, and label
     * returns null until then.
     */
    private var checklistItem: TimelineItem.ItemGroup? = null

    private val lineMargin = itemView.dpToPx(4)

    private val checkableBinder = CheckableBinder(itemView, onTaskStatusUpdate)

    init {
        // Seeds the "last" tag with false so that the first bind has a stored value to compare
        // against.
        itemView.setTagProperty("last", false)

        itemView.setOnClickListener {
            checklistItem?.let {
                onItemSelected(it)
            }
        }
    }

    private val lineView = itemView.findViewTyped<View>(R.id.line)

    override fun bind(item: TimelineItem, selected: Boolean) {
        // The adapter must route only ItemGroup entries here, because any other item makes this
        // cast throw a ClassCastException.
        val group = item as TimelineItem.ItemGroup
        checklistItem = group

        itemView.isActivated = selected
        checkableBinder.bind(item)

        titleView.text = group.title

        lineView.show(group.showLine())
        itemView.updateTagProperty("last", group.isLastItem()) { view, _, b ->
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // The last group gets a 4 dp bottom margin and every other group gets 0, so a recycled
            // view never keeps a stale margin.
            params.bottomMargin = if (b == true) lineMargin else 0
            view.layoutParams = params
            view.requestLayout()
        }
    }

    override fun label(): String? {
        return checklistItem?.id
    }
}
