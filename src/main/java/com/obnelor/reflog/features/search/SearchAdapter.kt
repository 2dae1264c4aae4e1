/*
 * Shows each search tab as one full section, itself a scrolling list, by turning the tab's view
 * type into a matching section holder that shares the search state LiveData and the action
 * callbacks. The adapter tracks live holders by position and by hash code. It uses them to save
 * each section's scroll position when a holder is recycled or when saveState is called, and
 * reapplies that position on bind.
 */
package com.obnelor.reflog.features.search

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.obnelor.reflog.bookmark.support.BookmarkModel
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.note.dates.NoteActionListener
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.widgets.recycler.LifecycleAdapter
import com.xiayihui.tools.R

class SearchAdapter(context: Context,
                    private val tabs: List<SearchTab>,
                    private val data: LiveData<SearchState>,
                    private val callback: NoteActionListener,
                    private val openRTask: (taskId: String) -> Unit,
                    private val openList: (list: BoardList2) -> Unit,
                    private val openReminder: (Reminder2) -> Unit,
                    private val toggleReminder: (Reminder2) -> Unit,
                    private val openBookmark: (BookmarkModel) -> Unit,
                    private val exportBookmark: (BookmarkModel) -> Unit,
                    private val bulkSelectionCallback: SearchCallbacks): LifecycleAdapter<SearchSectionHolder>() {

    /**
     * Never changed here, and 0 matches no branch in onCreateViewHolder.
     */
    private var defaultViewType = 0

    /**
     * Scroll states keyed by adapter position; entries are kept after being restored, so a
     * position rebinds to its last saved state.
     */
    private val savedStates = HashMap<Int, Parcelable?>()
    /**
     * Holder currently bound at each position, read by pauseHolderAt.
     */
    private val positionHolders = HashMap<Int, SearchSectionHolder>()
    /**
     * Every created holder not yet recycled, keyed by its hashCode; saveState walks these.
     */
    private val viewHolders = HashMap<Int, SearchSectionHolder>()

    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: SearchSectionHolder, position: Int) {
        positionHolders[position] = holder
        // Restore runs on every bind, so a state supplied through restoreState before binding is
        // applied when that position appears.
        savedStates[position]?.let {
            holder.restoreScrollState(it)
        }
    }

    // The view type of each section comes from its tab.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchSectionHolder {
        // View types 1 and 2 use the task section layout, 3 to 7 the plain section layout, and any
        // other value, such as the default 0, gives an empty section.
        return when(viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.search_screen_task_section_layout, parent, false) as ViewGroup
                SearchTasksListHolder(view, data, bulkSelectionCallback, callback)
            }
            3 -> {
                val view = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
                SearchTagListHolder(view, data, callback::onTagSelected)
            }
            4 -> {
                val view = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
                TaskSearchSection(view, data, openRTask)
            }
            5 -> {
                val view = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
                SearchBoardListHolder(view, data, openList)
            }
            6 -> {
                val view = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
                ReminderSearchSection(view, data, openReminder, toggleReminder)
            }
            7 -> {
                val view = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
                SearchBookmarkListHolder(view, data, openBookmark, exportBookmark, callback::onTagSelected)
            }
            2 -> {
                val view = inflater.inflate(R.layout.search_screen_task_section_layout, parent, false) as ViewGroup
                SearchNotesListHolder(view, data, bulkSelectionCallback, callback)
            }
            else -> {
                val view = inflater.inflate(R.layout.search_screen_section_layout, parent, false) as ViewGroup
                SearchEmptySectionHolder(view, data)
            }
        }.also {
            viewHolders[it.hashCode()] = it
        }
    }

    override fun onViewRecycled(holder: SearchSectionHolder) {
        super.onViewRecycled(holder)
        // A holder with no adapter position (-1) has no slot to save its state under.
        if (holder.bindingAdapterPosition >= 0) {
            savedStates[holder.bindingAdapterPosition] = holder.saveScrollState()
        }

        viewHolders.remove(holder.hashCode())
        positionHolders.remove(holder.bindingAdapterPosition)
    }

    fun restoreState(saved: Map<Int, Parcelable>?) {
        if (saved != null) {
            // Merges into the existing entries; a null map leaves them as they are.
            savedStates.putAll(saved)
        }
    }

    fun saveState(): Map<Int, Parcelable?> {
        // Recycled holders already saved their state in onViewRecycled, so only live holders are
        // read here.
        for (entry in viewHolders.values) {
            if (entry.bindingAdapterPosition >= 0) {
                savedStates[entry.bindingAdapterPosition] = entry.saveScrollState()
            }
        }

        // Returns the adapter's own map, not a copy, so later saves and recycles change what the
        // caller holds.
        return savedStates
    }

    fun pauseHolderAt(position: Int) {
        // Does nothing when no holder is bound at that position.
        positionHolders[position]?.scrollToTop()
    }

    override fun getItemCount(): Int {
        return tabs.size
    }

    override fun getItemId(position: Int): Long {
        return tabs[position].id.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with three tabs, position 3 has no tab and returns 0, which onCreateViewHolder
        // turns into an empty section.
        return tabs.getOrNull(position)?.viewType ?: defaultViewType
    }
}
