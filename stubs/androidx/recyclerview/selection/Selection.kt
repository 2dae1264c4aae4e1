// Stand-in for androidx.recyclerview.selection (recyclerview-selection), which the registry does
// not serve: only the members the app calls, with a working single-list selection.
package androidx.recyclerview.selection

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** The selected keys, in the order they were selected. */
open class Selection<K> internal constructor(internal val keys: LinkedHashSet<K> = LinkedHashSet()) : Iterable<K> {
    override fun iterator(): Iterator<K> = keys.toList().iterator()
    fun contains(key: K?): Boolean = keys.contains(key)
    fun size(): Int = keys.size
    val isEmpty: Boolean get() = keys.isEmpty()
}

/** Maps adapter positions to selection keys and back. */
abstract class ItemKeyProvider<K>(val scope: Int) {
    abstract fun getKey(position: Int): K?
    abstract fun getPosition(key: K): Int

    companion object {
        const val SCOPE_MAPPED = 0
        const val SCOPE_CACHED = 1
    }
}

/** Finds the selectable item under a touch. */
abstract class ItemDetailsLookup<K> {
    abstract fun getItemDetails(e: MotionEvent): ItemDetails<K>?

    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int
        abstract fun getSelectionKey(): K?
        open fun inSelectionHotspot(e: MotionEvent): Boolean = false
        open fun inDragRegion(e: MotionEvent): Boolean = false
    }
}

/** How selected keys are written into saved state. */
class StorageStrategy<K> private constructor(private val type: Class<K>) {
    internal fun asBundle(selection: Selection<K>): Bundle = Bundle().apply {
        @Suppress("UNCHECKED_CAST")
        when (type) {
            String::class.java -> putStringArrayList(KEY, ArrayList(selection.keys.map { it as String }))
            else -> putLongArray(KEY, selection.keys.map { it as Long }.toLongArray())
        }
    }

    internal fun asSelection(bundle: Bundle): Selection<K> {
        @Suppress("UNCHECKED_CAST")
        val keys: List<K> = when (type) {
            String::class.java -> (bundle.getStringArrayList(KEY) ?: arrayListOf()) as List<K>
            else -> (bundle.getLongArray(KEY)?.toList() ?: emptyList()) as List<K>
        }
        return Selection(LinkedHashSet(keys))
    }

    companion object {
        private const val KEY = "androidx.recyclerview.selection.entries"

        @JvmStatic
        fun createStringStorage(): StorageStrategy<String> = StorageStrategy(String::class.java)

        @JvmStatic
        fun createLongStorage(): StorageStrategy<Long> = StorageStrategy(java.lang.Long::class.java as Class<Long>)
    }
}

/**
 * Keeps the selection of one RecyclerView. A long press on an item selects it; while something is
 * selected, a tap toggles the item under it. The predicate decides which keys may change.
 */
abstract class SelectionTracker<K> {

    abstract fun addObserver(observer: SelectionObserver<K>)
    abstract fun hasSelection(): Boolean
    abstract val selection: Selection<K>
    abstract fun clearSelection(): Boolean
    abstract fun select(key: K): Boolean
    abstract fun deselect(key: K): Boolean
    abstract fun isSelected(key: K?): Boolean
    abstract fun onSaveInstanceState(state: Bundle)
    abstract fun onRestoreInstanceState(state: Bundle?)

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean
        abstract fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean
        abstract fun canSelectMultiple(): Boolean
    }

    abstract class SelectionObserver<K> {
        open fun onItemStateChanged(key: K, selected: Boolean) {}
        open fun onSelectionRefresh() {}
        open fun onSelectionChanged() {}
        open fun onSelectionRestored() {}
    }

    class Builder<K>(
        private val selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        private val storage: StorageStrategy<K>,
    ) {
        private var predicate: SelectionPredicate<K> = object : SelectionPredicate<K>() {
            override fun canSetStateForKey(key: K, nextState: Boolean) = true
            override fun canSetStateAtPosition(position: Int, nextState: Boolean) = true
            override fun canSelectMultiple() = true
        }

        fun withSelectionPredicate(predicate: SelectionPredicate<K>): Builder<K> {
            this.predicate = predicate
            return this
        }

        fun build(): SelectionTracker<K> =
            DefaultSelectionTracker(selectionId, recyclerView, keyProvider, detailsLookup, storage, predicate)
    }

    companion object {
        const val SELECTION_CHANGED_MARKER = "Selection-Changed"
    }
}

/**
 * Unlike the library's tracker, this one has no range, drag, band or provisional selection: a long
 * press selects one key, and later taps toggle one key each.
 */
private class DefaultSelectionTracker<K>(
    private val selectionId: String,
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val detailsLookup: ItemDetailsLookup<K>,
    private val storage: StorageStrategy<K>,
    private val predicate: SelectionTracker.SelectionPredicate<K>,
) : SelectionTracker<K>() {

    override val selection = Selection<K>()
    private val observers = mutableListOf<SelectionObserver<K>>()
    private val stateKey = "androidx.recyclerview.selection:$selectionId"

    init {
        val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                detailsLookup.getItemDetails(e)?.getSelectionKey()?.let { select(it) }
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!hasSelection()) return false
                val key = detailsLookup.getItemDetails(e)?.getSelectionKey() ?: return false
                if (isSelected(key)) deselect(key) else select(key)
                return true
            }
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                return false
            }
        })
    }

    private fun notifyItem(key: K) {
        val position = keyProvider.getPosition(key)
        if (position != RecyclerView.NO_POSITION && position >= 0) {
            recyclerView.adapter?.notifyItemChanged(position, SELECTION_CHANGED_MARKER)
        }
    }

    private fun changed(key: K, selected: Boolean) {
        notifyItem(key)
        observers.forEach { it.onItemStateChanged(key, selected) }
        observers.forEach { it.onSelectionChanged() }
    }

    override fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    override fun hasSelection(): Boolean = !selection.isEmpty

    override fun clearSelection(): Boolean {
        if (selection.isEmpty) return false
        val keys = selection.keys.toList()
        selection.keys.clear()
        keys.forEach { key ->
            notifyItem(key)
            observers.forEach { it.onItemStateChanged(key, false) }
        }
        observers.forEach { it.onSelectionChanged() }
        return true
    }

    override fun select(key: K): Boolean {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) return false
        if (!predicate.canSelectMultiple() && !selection.isEmpty) clearSelection()
        selection.keys.add(key)
        changed(key, true)
        return true
    }

    override fun deselect(key: K): Boolean {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) return false
        selection.keys.remove(key)
        changed(key, false)
        return true
    }

    override fun isSelected(key: K?): Boolean = selection.contains(key)

    override fun onSaveInstanceState(state: Bundle) {
        if (selection.isEmpty) return
        state.putBundle(stateKey, storage.asBundle(selection))
    }

    override fun onRestoreInstanceState(state: Bundle?) {
        val saved = state?.getBundle(stateKey) ?: return
        val restored = storage.asSelection(saved)
        selection.keys.clear()
        selection.keys.addAll(restored.keys)
        selection.keys.forEach { notifyItem(it) }
        observers.forEach { it.onSelectionRestored() }
    }
}
