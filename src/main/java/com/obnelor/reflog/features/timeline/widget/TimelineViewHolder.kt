package com.obnelor.reflog.features.timeline.widget

import android.view.View
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.timeline.TimelineItem

/**
 * Base of the timeline rows. getType is the row's key; rows that take part in bulk selection hand
 * it out through getValueItem.
 */
abstract class TimelineViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: TimelineItem, selected: Boolean)

    open fun getType(): String? = null

    open fun label(): String? = getType()

    fun getValueItem(): ItemDetailsLookup.ItemDetails<String> {
        val position = bindingAdapterPosition
        val key = label()
        return object : ItemDetailsLookup.ItemDetails<String>() {
            override fun getPosition(): Int = position
            override fun getSelectionKey(): String? = key
        }
    }
}
