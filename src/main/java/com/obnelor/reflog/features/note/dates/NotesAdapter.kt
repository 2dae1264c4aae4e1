/*
 * Feeds a RecyclerView from a flat list of Labeled items, showing ListTask rows as task or log
 * holders and ListHeaderItem rows as section headers. Each row's label is also its selection key:
 * the key provider and indexOfKey both find keys by scanning the list, so a duplicate label always
 * resolves to its first row. setItems replaces the whole list and refreshes every row. Once
 * setTracker has run, binding passes each note's selected state to its holder.
 */
package com.obnelor.reflog.features.note.dates

import android.view.ViewGroup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.datetime.addSkippableDivider
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.widgets.selection.SelectionPresenter
import com.xiayihui.tools.R

class NotesAdapter(
    private val callback: NoteActionListener,
    private val selectionCallback: TextSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SelectionPresenter {
    /**
     * Stays null until setTracker runs; until then, bound notes receive null as their selected
     * state.
     */
    private var tracker: SelectionTracker<String>? = null
    private val unknownViewType = 0
    private val taskViewType = 1
    private val logViewType = 2
    private val headerViewType = 3
    private var items = listOf<Labeled>()

    fun getItem(i: Int): Labeled? {
        return items.getOrNull(i)
    }

    fun indexOfKey(key: String): Int {
        return items.indexOfFirst { it.label == key }
    }

    /**
     * SCOPE_MAPPED lets the tracker ask for the key of any position, not only rows on screen.
     * getPosition returns -1 for a label that is no longer in the list.
     */
    private val keyProvider: ItemKeyProvider<String> = object: ItemKeyProvider<String>(ItemKeyProvider.SCOPE_MAPPED) {
        override fun getKey(position: Int): String? {
            return getItem(position)?.label
        }

        override fun getPosition(key: String): Int {
            return indexOfKey(key)
        }
    }

    override fun getSelection(): ItemKeyProvider<String> = keyProvider

    override fun setTracker(tracker: SelectionTracker<String>) {
        this.tracker = tracker
    }

    fun setItems(items: List<Labeled>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids come from the label hash, so an item keeps its id across setItems as long as its label
     * is unchanged. Any other item type gets 0.
     */
    override fun getItemId(position: Int): Long {
        return when (val item = items[position]) {
            is ListTask -> item.label.hashCode().toLong()
            is ListHeaderItem -> item.label.hashCode().toLong()
            else -> 0L
        }
    }

    /**
     * A note's type picks its holder: TASK gives 1 and LOG gives 2. Items that are neither notes
     * nor headers get 0, which onCreateViewHolder rejects with an exception.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is ListTask -> when (item.type) {
                NoteType.TASK -> taskViewType
                NoteType.LOG -> logViewType
            }
            is ListHeaderItem -> headerViewType
            else -> unknownViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NoteViewHolder -> {
                val item = items[position] as ListTask
                // Selected state is looked up by the note's label, the same key the key provider
                // hands to the tracker.
                holder.bindItem(item, tracker?.isSelected(item.label))
            }
            is HeaderViewHolder -> {
                holder.bind(items[position] as ListHeaderItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            taskViewType -> TaskViewHolder(parent, callback, selectionCallback)
            logViewType -> NoteItemViewHolder2(parent, callback, selectionCallback)
            headerViewType -> HeaderViewHolder(parent, R.layout.common_note_adapter_header_item_layout)
            else -> throw IllegalArgumentException("Invalid viewType: $viewType")
        }
    }

    companion object {
        fun attachTo(recyclerView: RecyclerView) {
            // The skip callback skips header rows. When the RecyclerView's adapter is not a
            // NotesAdapter, including when no adapter is set, every position is skipped.
            recyclerView.addSkippableDivider(1, skip = { position ->
                recyclerView.adapter.let {
                    if (it is NotesAdapter) {
                        return@let it.items.getOrNull(position) is ListHeaderItem
                    } else {
                        return@let true
                    }
                }
            })
        }
    }
}
