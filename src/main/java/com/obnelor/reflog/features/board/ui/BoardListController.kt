/*
 * Turns each BoardState into the rows of the board's list screen and turns row actions into
 * BoardEvents sent through dispatch. Rows are an optional free-quota row, then the active lists,
 * then a divider and the archived lists, with each list paired with its progress entry. The
 * recycler's "show_all" tag starts false and is compared with the load flag on every bind, so the
 * view fades in once loading finishes.
 */
package com.obnelor.reflog.features.board.ui

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.router.Screen
import app.ui.util.fadeIn
import app.ui.util.fadeOut
import app.ui.util.setTagProperty
import app.ui.util.updateTagProperty
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.board.BoardEvent
import com.obnelor.reflog.features.board.BoardState
import com.obnelor.reflog.features.board.showArchiveListInformation
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent

class BoardListController(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val host: Screen<*>?,
    private val dispatch: (Action) -> Unit
) {

    /**
     * Adapter callbacks only dispatch actions or push a screen, so the controller holds no list
     * state of its own; with a null host the upgrade tap does nothing.
     */
    private val adapter = BoardListAdapter(
        context = context,
        recyclerView = recyclerView,
        onSelectList = { dispatch(BoardEvent.ShowAllEvent(it, "all")) },
        archiveToggle = { list ->
            if (list.isArchived) {
                dispatch(BoardEvent.ToggleArchiveEvent(list))
            } else {
                context.showArchiveListInformation(list, false) { dispatch(BoardEvent.ToggleArchiveEvent(it)) }
            }
        },
        onReordered = { dispatch(BoardEvent.ReorderListsEvent(it)) },
        onUpgrade = { host?.pushTo(PurchaseRouter.createScreen(AddOnPrompt.ORGANIZER)) }
    )

    init {
        // Seeding the tag with false makes the first bind with a loaded state count as a change
        // from false to true.
        setTagProperty(recyclerView, "show_all", false)
    }

    fun bind(state: BoardState, freemiumMessageHelper: FreemiumMessageHelper) {
        // While the state is not loaded, the adapter keeps whatever rows it already had, and only
        // the fade below reacts.
        if (state.isLoaded) {
            val progress = state.progressMap
            if (progress != null) {
                val items = mutableListOf<Any>()
                if (freemiumMessageHelper.isQuotaVisible) {
                    items.add(
                        FreeQuotaContent.forEntity(
                            context = context,
                            freemiumMessageHelper = freemiumMessageHelper,
                            entity = FreeQuotaContent.Companion.QuotaEntity.BOARD,
                            count = state.allLists.size
                        )
                    )
                }
                // Progress is looked up by list id and is null for a list with no entry. For
                // example, with the quota visible, two active lists and one archived list give
                // five rows: quota, a1, a2, divider, ar1.
                val active = state.activeLists.map { BoardListWithProgress(it, progress[it.id]) }
                val archived = state.archivedLists.map { BoardListWithProgress(it, progress[it.id]) }
                items.addAll(active)
                // The divider is added only when at least one archived list follows it.
                if (archived.isNotEmpty()) {
                    items.add(DividerRowHolder)
                    items.addAll(archived)
                }

                adapter.setItems(items)

            } else {
                // A loaded state with no progress map clears the rows.
                adapter.setItems(emptyList())
            }
        }

        updateTagProperty(recyclerView, "show_all", state.isLoaded, ::onShowAllDelta)
    }

    private fun onShowAllDelta(view: RecyclerView, from: Boolean?, to: Boolean?) {
        // Equal values mean the load flag did not change, so repeated binds do not restart a fade.
        if (from == to) {
            return
        }

        if (to == true) {
            view.fadeIn {}
        } else {
            view.fadeOut {}
        }
    }
}
