package com.obnelor.reflog.features.note.dates

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.timeline.widget.inflate2

/**
 * A group title row of a note list.
 */
class HeaderViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(parent.inflate2(layoutId)) {

    fun bind(item: ListHeaderItem) {
        (itemView as? TextView)?.text = item.title
    }
}
