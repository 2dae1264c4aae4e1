/*
 * Feeds timeline rows to a RecyclerView and exposes them to the selection library. getItemViewType
 * maps each TimelineItem subtype to a constant, and onCreateViewHolder maps that constant to a
 * holder class, so both tables must change together. Labels of Labeled items serve as selection
 * keys: keyProvider and getPositionForKey translate between labels and positions, and
 * onBindViewHolder asks the tracker set through setTracker whether a row is selected. setItems
 * replaces the whole list and notifies the view.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.router.Screen
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.widgets.recycler.Labeled
import com.obnelor.reflog.widgets.selection.SelectionPresenter
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker

class TimelineAdapter(private val onItemSelected: (TimelineItem) -> Unit,
                      private val onTagSelected: (MiniTag) -> Unit,
                      private val onTaskStatusUpdate: (TimelineItem?) -> Unit,
                      private val openPath: (Screen<*>) -> Unit): RecyclerView.Adapter<TimelineViewHolder>(), SelectionPresenter {

    private var items: List<TimelineItem> = emptyList()

    private var selectionTracker : SelectionTracker<String>? = null

    /**
     * Mapped scope means the provider answers for any position, not only rows on screen, by
     * reading the list directly. Rows that are not Labeled get a null key and so cannot be
     * selected.
     */
    private val keyProvider = object : ItemKeyProvider<String>(ItemKeyProvider.SCOPE_MAPPED) {
        override fun getKey(position: Int): String? {
            val item = getItem(position)
            return when (item) {
                is Labeled -> item.getLabel()
                else -> null
            }
        }

        override fun getPosition(key: String): Int {
            return getPositionForKey(key)
        }
    }

    /**
     * A position outside the list yields null instead of throwing.
     */
    fun getItem(position: Int): TimelineItem? {
        return items.getOrNull(position)
    }

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        val item = items[position]
        // Labeled is checked first, so an item that is also an ItemGroup is looked up by its
        // label. With no tracker set yet, every row binds unselected.
        val selected = when (item) {
            is Labeled -> selectionTracker?.isSelected(item.getLabel()) ?: false
            is TimelineItem.ItemGroup -> selectionTracker?.isSelected(item.getKey()) ?: false
            else -> false
        }

        holder.bind(item, selected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
        // Each constant must match getItemViewType below; for example a TaskItem gets ITEM_NOTE,
        // which builds a TaskTimelineViewHolder.
        return when (viewType) {
            ITEM_TAG -> TimelineItemViewHolder2(parent, onItemSelected, onTagSelected)
            ITEM_TASK -> NoteViewHolder(parent, onItemSelected)
            ITEM_NOTE -> TaskTimelineViewHolder(parent, onItemSelected, onTagSelected, onTaskStatusUpdate)
            ITEM_TODAY_CARDS -> TodayCardsViewHolder(parent, openPath)
            ITEM_ADD_TASK -> AddTaskTodayViewHolder(parent, onItemSelected)
            ITEM_REMINDER -> ItemWithTagsViewHolder(parent, onItemSelected, onTagSelected)
            ITEM_GROUP -> ChecklistItemViewHolder(parent, onItemSelected, onTaskStatusUpdate)
            ITEM_EVENT -> ItemHeaderViewHolder(parent, onItemSelected)
            ITEM_TAG_HEADER -> TagHeaderViewHolder(parent, onItemSelected, onTagSelected)
            ITEM_SPACER -> SpacerViewHolder(parent)
            ITEM_BASIC_HEADER -> BasicHeaderViewHolder(parent)
            else -> throw IllegalArgumentException("Invalid viewType: $viewType")
        }
    }

    /**
     * Linear scan that matches only Labeled items and returns -1 when no label equals the key,
     * which is RecyclerView's no-position value.
     */
    fun getPositionForKey(key: String): Int {
        items.forEachIndexed { index, item ->
            if (item is Labeled && item.getLabel() == key) {
                return index
            }
        }

        return -1
    }

    fun setItems(items: List<TimelineItem>, updateCallback: DiffUtil.DiffResult?) {
        // Uses list equality, so an equal list skips both the assignment and any notification, and
        // a diff result passed with it is not dispatched.
        if (this.items != items) {
            this.items = items
            if (updateCallback != null) {
                // The list is swapped before dispatching so that the adapter already reports the
                // new contents while the diff's changes are applied.
                updateCallback.dispatchUpdatesTo(this)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    override fun getSelection(): ItemKeyProvider<String> {
        return keyProvider
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        return items[position].id()
    }

    override fun getItemViewType(position: Int): Int {
        // Entry and TaskEntry rows throw here, so they must never be passed to setItems.
        return when (val item = items[position]) {
            is TimelineItem.NoteItem -> ITEM_TAG
            is TimelineItem.RepeatingTaskItem -> ITEM_TAG_HEADER
            is TimelineItem.HeaderItem -> ITEM_TODAY_CARDS
            is TimelineItem.DayHeaderItem -> ITEM_TASK
            is TimelineItem.DateItem -> ITEM_ADD_TASK
            is TimelineItem.ReminderItem -> ITEM_REMINDER
            is TimelineItem.ItemGroup -> ITEM_GROUP
            is TimelineItem.EventItem -> ITEM_EVENT
            is TimelineItem.TaskItem -> ITEM_NOTE
            is TimelineItem.TipItem -> ITEM_SPACER
            is TimelineItem.ItemDivider -> ITEM_BASIC_HEADER
            is TimelineItem.Entry, is TimelineItem.TaskEntry -> throw IllegalArgumentException("Widget preview rows have no timeline view type: $item")
        }
    }

    override fun setTracker(tracker: SelectionTracker<String>) {
        selectionTracker = tracker
    }

    /**
     * Values skip 3 and 10; each must stay distinct because they serve as the view types.
     */
    companion object {
        private const val ITEM_TAG = 1
        private const val ITEM_TASK = 2
        private const val ITEM_TAG_HEADER = 12
        private const val ITEM_TODAY_CARDS = 4

        private const val ITEM_NOTE = 5
        private const val ITEM_ADD_TASK = 6
        private const val ITEM_REMINDER = 7

        private const val ITEM_GROUP = 8
        private const val ITEM_EVENT = 9
        private const val ITEM_SPACER = 11

        private const val ITEM_BASIC_HEADER = 13
    }
}
