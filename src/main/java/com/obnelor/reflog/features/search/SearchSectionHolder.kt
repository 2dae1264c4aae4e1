/*
 * Provides the shared base for the search section holders: a scrolling list plus an empty-page
 * view driven by the search state LiveData. Observation starts in onActivate with the holder as
 * lifecycle owner. Each initialized state is then passed to the subclass's onStateChanged, which
 * can call updateEmptyState. Scroll save, restore and reset helpers serve the adapter's
 * per-position state handling.
 */
package com.obnelor.reflog.features.search

import android.os.Parcelable
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.DimensionUtils
import app.ui.util.findView
import app.ui.util.isViewLandscape
import app.ui.util.literalText
import app.ui.util.show
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.recycler.LifecycleViewHolder
import com.xiayihui.tools.R

abstract class SearchSectionHolder(view: ViewGroup,
                                   private val data: LiveData<SearchState>
) : LifecycleViewHolder(view), LifecycleOwner {

    /**
     * Subclass layouts need a RecyclerView with id recyclerview and an EmptyPageView with id
     * empty_page_view, since both are looked up at construction.
     */
    protected val recyclerView: RecyclerView = view.findView<RecyclerView>(R.id.recyclerview)
    private val emptyView: EmptyPageView = view.findView<EmptyPageView>(R.id.empty_page_view)

    // Only react to states that are ready to be shown.
    private val observer = Observer<SearchState> {
        if (it != null && it.initialized) {
            onStateChanged(it)
        }
    }

    init {
        // In landscape both side paddings become 8 dp converted to pixels, and the vertical
        // padding is kept.
        if (isViewLandscape(view)) {
            setSidePadding(DimensionUtils.dpToPx(view, 8))
        }

        // Starting at INITIALIZED means the LiveData observer added later stays inactive until
        // this lifecycle is moved to STARTED or further.
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    override fun onActivate() {
        // LiveData ignores a repeated observe call with the same owner and observer, so activating
        // again does not add a second subscription. The observer is removed when this lifecycle
        // reaches DESTROYED.
        data.observe(this, observer)
    }

    override fun onDeactivate() {
        // no-op
    }

    open fun updateEmptyState(isEmpty: Boolean, state: SearchState) {
        recyclerView.show(!isEmpty)
        // An empty result in TAG mode shows only an illustration. In QUERY mode the title gets the
        // query wrapped in quotes, for example the query cat is passed as "cat" with the quote
        // marks. Any other mode, or a non-empty result, binds null to the empty view.
        val empty = when {
            (isEmpty && state.mode == SearchMode.TAG) -> {
                EmptyPageInfo.forIllustration(R.drawable.ic_undraw_empty_xct9)
            }
            (isEmpty && state.mode == SearchMode.QUERY) -> {
                val query = state.query
                EmptyPageInfo(
                    title = itemView.context.getString(R.string.search_no_results_for_query, "\"$query\"").literalText(),
                    subheading = "".literalText(),
                    illustration = R.drawable.ic_undraw_blank_canvas_3rbb)
            }
            else -> null
        }

        emptyView.bind(empty)
    }

    abstract fun onStateChanged(state: SearchState)

    fun restoreScrollState(scrollState: Parcelable?) {
        // A null state is ignored, and the cast requires the list to use a LinearLayoutManager or
        // a subclass of it, otherwise it throws.
        scrollState?.let {
            (recyclerView.layoutManager as LinearLayoutManager).onRestoreInstanceState(it)
        }
    }

    fun saveScrollState(): Parcelable? {
        return (recyclerView.layoutManager as LinearLayoutManager).onSaveInstanceState()
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun setSidePadding(padding: Int) {
        // Only start and end change; top and bottom keep their current values, and relative
        // padding follows the layout direction.
        recyclerView.setPaddingRelative(padding, recyclerView.paddingTop, padding, recyclerView.paddingBottom)
    }

    fun setVerticalPadding(padding: Int) {
        recyclerView.setPaddingRelative(recyclerView.paddingStart, padding, recyclerView.paddingEnd, padding)
    }
}
