/*
 * Shows an item's tags as badges in a flex container and passes a tapped badge to onTagSelected.
 * bindItem keeps only tagged items, and setTags sorts the tags by name and shows the container
 * only when there is at least one.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.View
import app.ui.util.show
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.tags.BadgeFlexView
import com.obnelor.reflog.features.timeline.TaggedTimelineItem
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

class TagsViewHolder(itemView: View, onTagSelected: (MiniTag) -> Unit) {
    private val tagsContainer: BadgeFlexView = itemView.findViewById(R.id.tags_container)

    init {
        tagsContainer.tagCallback = { tag, _ ->
            onTagSelected(tag)
        }
    }

    fun bindItem(item: TimelineItem) {
        // Items without tags return here without touching the container.
        if (item !is TaggedTimelineItem) {
            return
        }

        setTags(item.tags)
    }

    fun setTags(tags: Set<MiniTag>) {
        tagsContainer.bindTags(tags.sortedBy { it.name })
        tagsContainer.show(tags.isNotEmpty())
    }
}
