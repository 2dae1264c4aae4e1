/*
 * Wraps an AndroidX SelectionTracker with string keys over a RecyclerView. It is wired to the
 * presenter's key provider, a selection predicate and a details lookup that reports items only
 * while a selection exists. Every selection change or restore switches the lookup on or off and
 * tells each registered listener whether anything is selected, along with the non-empty keys.
 * startSelection enables the predicate and selects an empty placeholder key, so the mode can begin
 * before any real row is picked. saveState and restoreState carry an active flag and the tracker's
 * own state through a Bundle.
 */
package com.obnelor.reflog.widgets.selection

import android.os.Bundle
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.RecyclerView

class BulkSelectionHelper(
    private val id: String,
    private val recyclerView: RecyclerView,
    private val adapter: SelectionPresenter,
    private val predicate: SelectionPredicate<String> = AlwaysSelectablePredicate(),
    private val lookup: RecyclerItemDetailsLookup<String> = StringItemDetailsLookup(recyclerView)
) {
    private val tracker: SelectionTracker<String>
    private val listeners = mutableListOf<(Boolean, List<String>) -> Unit>()

    val selectedItems: Set<String>
        get() = tracker.selection.map { it }.toSet()

    fun clearSelection() {
        tracker.clearSelection()
        // Turning the predicate off reverses startSelection.
        predicate.setEnabled(false)
    }

    init {
        // id also forms the saved-state key in saveState, so each helper sharing a Bundle needs
        // its own id.
        val builder = SelectionTracker.Builder(id, recyclerView, adapter.selection, lookup, StorageStrategy.createStringStorage())
        builder.withSelectionPredicate(predicate)
        tracker = builder.build()
        tracker.addObserver(object : SelectionTracker.SelectionObserver<String>() {
            override fun onSelectionChanged() {
                // hasSelection counts the placeholder key, so right after startSelection the
                // lookup turns on and listeners get true with an empty list.
                val hasSelection = hasSelection()
                lookup.setEnabled(hasSelection)
                listeners.forEach {
                    it(hasSelection, selectedItems.filter { it.isNotEmpty() })
                }
            }

            override fun onSelectionRestored() {
                val hasSelection = hasSelection()
                lookup.setEnabled(hasSelection)
                listeners.forEach {
                    it(hasSelection, selectedItems.filter { it.isNotEmpty() })
                }
            }
        })

        adapter.setTracker(tracker)

        // Covers a tracker that already holds a selection when built. Otherwise the lookup keeps
        // its initial state until the observer runs.
        if (tracker.hasSelection()) {
            lookup.setEnabled(true)
        }
    }

    fun hasSelection(): Boolean {
        return !tracker.selection.isEmpty
    }

    fun addListener(onChanged: (Boolean, List<String>) -> Unit): () -> Unit {
        listeners.add(onChanged)
        // The returned function removes one occurrence of this listener, so a lambda added twice
        // needs two calls to remove.
        return { listeners.remove(onChanged) }
    }

    fun restoreState(state: Bundle) {
        // The predicate is enabled before the tracker reloads its keys.
        if (state.getBoolean("bulk_selection_helper_${id}_active", false)) {
            predicate.setEnabled(true)
        }
        tracker.onRestoreInstanceState(state)
    }

    fun saveState(state: Bundle) {
        // The flag is true whenever any key is selected, the placeholder included.
        state.putBoolean("bulk_selection_helper_${id}_active", tracker.hasSelection())
        tracker.onSaveInstanceState(state)
    }

    // Selects the key of each row the adapter holds; the predicate keeps out rows
    // that can't be selected.
    fun selectAll() {
        // With no adapter the count is 0 and nothing is selected. Positions with no key are
        // skipped.
        for (position in 0 until (recyclerView.adapter?.itemCount ?: 0)) {
            adapter.selection.getKey(position)?.let { tracker.select(it) }
        }
    }

    fun toggleSelection(id: String) {
        // Only selects: an already selected id stays selected.
        tracker.select(id)
    }

    fun startSelection() {
        predicate.setEnabled(true)
        // the empty key is a placeholder; listeners never receive it
        tracker.select("")
    }
}
