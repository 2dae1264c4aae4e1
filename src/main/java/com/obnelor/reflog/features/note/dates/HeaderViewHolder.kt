/*
 * Inflates the given layout into the parent without attaching it, and shows a header item's title
 * text.
 */
package com.obnelor.reflog.features.note.dates

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater

/**
 * A group title row of a note list.
 */
class HeaderViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {

    /**
     * When the inflated root is not a TextView, the safe cast gives null and nothing is set.
     */
    fun bind(item: ListHeaderItem) {
        (itemView as? TextView)?.text = item.title
    }
}
