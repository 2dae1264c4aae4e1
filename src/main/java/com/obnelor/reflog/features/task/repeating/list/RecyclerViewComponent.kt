package com.obnelor.reflog.features.task.repeating.list

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.base.adapter.CompositeAdapter
import com.obnelor.reflog.base.adapter.DelegateAdapters
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.xiayihui.tools.R

/**
 * A list of repeating task rows, with room for the free quota banner. Rows are ordered by title;
 * tapping one opens the task by id.
 */
class RecyclerViewComponent(
    private val context: Context,
    recyclerView: RecyclerView,
    openTask: (String) -> Unit,
    private val onUpgrade: () -> Unit = {}
) {

    private val adapter = CompositeAdapter(
        listOf(
            RepeatingTaskItemBinder.createDelegate(openTask),
            DelegateAdapters.create(
                R.layout.free_quota_component_for_content_use,
                FreeQuotaContent::class,
                { view, list, pos -> showFreeQuota(view, list[pos] as FreeQuotaContent) }
            )
        )
    )

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    private fun showFreeQuota(view: View, quota: FreeQuotaContent) {
        (view as FreeQuotaMessageComponent).bindContent(quota) {
            onUpgrade()
        }
    }

    /**
     * boards maps board list ids to their boards, for the board badge of each row.
     */
    fun buildItems(tasks: List<RepeatingTask2>, boards: Map<String, Board>): List<Any> {
        return tasks.sortedBy { it.title.lowercase() }.map { it.toListItem(context, boards) }
    }

    fun setItems(items: List<Any>) {
        adapter.setItems(items)
    }

    fun updateItems(items: List<Any>) {
        setItems(items)
    }
}
