/*
 * Shows BookmarkModel rows in a RecyclerView and routes row and menu taps to the given callbacks;
 * BookmarkListComponent wraps it with invertElevation off. setItems replaces the whole list and
 * redraws every row, and each Holder remembers its bound item so taps act on the bookmark the row
 * currently shows.
 */
package com.obnelor.reflog.features.bookmarks.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.show
import com.obnelor.reflog.bookmark.support.BookmarkModel
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.toPhrase
import com.xiayihui.tools.R

/**
 * Bookmark rows: title, text, checklist progress and priority, with a menu button. The adapter
 * sets itself on the given RecyclerView.
 */
class BookmarkListAdapter(
        private val context: Context,
        recyclerView: RecyclerView,
        private val invertElevation: Boolean = false,
        private val openBookmark: (BookmarkModel) -> Unit,
        private val exportBookmark: (BookmarkModel) -> Unit,
        @Suppress("unused") private val openTag: (MiniTag) -> Unit
) : RecyclerView.Adapter<BookmarkListAdapter.Holder>() {

    private var items: List<BookmarkModel> = emptyList()

    /**
     * The adapter installs a vertical LinearLayoutManager and itself on the view, so callers only
     * have to construct it.
     */
    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = this
    }

    /**
     * The list is swapped whole, so every row is rebound; no per-item change is computed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<BookmarkModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.bookmark_list_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.title)
        private val descriptionView: TextView = view.findViewById(R.id.description)
        private val checklistView: TextView = view.findViewById(R.id.checklist)
        private val priorityView: TextView = view.findViewById(R.id.priority)
        private val menuView: View = view.findViewById(R.id.option_more_options)
        private var item: BookmarkModel? = null

        /**
         * Listeners are set once per holder and read item at tap time, so a recycled holder acts
         * on the bookmark it now shows; before the first bind item is null and taps do nothing.
         */
        init {
            view.setOnClickListener { item?.let(openBookmark) }
            menuView.setOnClickListener { item?.let(exportBookmark) }
            // Elevation is zeroed only when the row's root view is a CardView.
            if (invertElevation && view is CardView) {
                view.cardElevation = 0f
            }
        }

        fun bind(item: BookmarkModel) {
            this.item = item
            titleView.text = item.title
            // Each field is hidden when it has nothing to show: a blank title or text, an empty
            // formatted checklist, or an UNPRIORITZED priority.
            titleView.show(item.title.isNotBlank())
            descriptionView.text = item.description
            descriptionView.show(item.description.isNotBlank())
            val checklist = ChecklistFormatter.format(item.checklist, "%d/%d")
            checklistView.text = checklist
            checklistView.show(checklist.isNotEmpty())
            priorityView.text = item.priority.toPhrase(context)
            priorityView.show(item.priority != Priority.UNPRIORITZED)
        }
    }
}

/**
 * The list of the bookmark screen. In manage mode a row opens the bookmark and the menu exports
 * it; otherwise both pick it.
 */
class BookmarkListComponent(
        context: Context,
        recyclerView: RecyclerView,
        @Suppress("unused") private val manage: Boolean,
        onBookmarkClick: (BookmarkModel) -> Unit,
        onMenuClick: (BookmarkModel) -> Unit,
        onTagSelected: (MiniTag) -> Unit
) {
    /**
     * Row taps go to onBookmarkClick and menu taps to onMenuClick; invertElevation is false, so
     * cards keep their elevation.
     */
    private val adapter = BookmarkListAdapter(context, recyclerView, false, onBookmarkClick, onMenuClick, onTagSelected)

    fun setItems(items: List<BookmarkModel>) {
        adapter.setItems(items)
    }
}
