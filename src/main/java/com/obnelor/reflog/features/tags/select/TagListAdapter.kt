/*
 * Binds a list of MiniTag to rows that show the name and a colour swatch. Each holder remembers
 * the tag it last bound, so its tap and long press report that tag to onTap and onHold. The list
 * is replaced as a whole and redrawn only when it differs.
 */
package com.obnelor.reflog.features.tags.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.tags.color.TagColorBinder
import com.xiayihui.tools.R

/**
 * One row per tag: its colour and name. Tap and long press are handed to the screen.
 */
class TagListAdapter(
    context: Context,
    private val onTap: (MiniTag) -> Unit,
    private val onHold: (MiniTag) -> Unit
) : RecyclerView.Adapter<TagListAdapter.TagHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var tags: List<MiniTag> = emptyList()
    private var mode: SelectionMode = SelectionMode.VIEW

    fun setMode(mode: SelectionMode) {
        this.mode = mode
    }

    /** A selected tag comes in twice (matching the query and selected); it gets one row. */
    fun setTags(all: List<MiniTag>) {
        val tags = all.distinctBy { it.id }
        // The lists are compared element by element, so passing the same contents again skips the
        // full redraw.
        if (this.tags != tags) {
            this.tags = tags
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        return TagHolder(inflater.inflate(R.layout.tag_list_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        holder.bind(tags[position])
    }

    /**
     * The holder is an inner class so that it can reach the adapter's onTap and onHold callbacks.
     */
    inner class TagHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tag_name)
        private val color: ImageView = view.findViewById(R.id.tag_color)
        private var tag: MiniTag? = null

        init {
            view.setOnClickListener { tag?.let(onTap) }
            // The long press counts as handled only once a tag is bound; before that it returns
            // false, so the press is not consumed.
            view.setOnLongClickListener { tag?.let(onHold); tag != null }
        }

        fun bind(tag: MiniTag) {
            this.tag = tag
            name.text = tag.name
            TagColorBinder.bindColor(color, tag.color)
        }
    }
}
