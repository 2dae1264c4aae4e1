/*
 * Binds an editor row to a board list choice: init hooks the row click and loads the active lists
 * on the IO dispatcher in the fragment's lifecycle scope, and render shows the title of selectedId
 * among them or a generic prompt. Until that load finishes render finds no match, so a setSelected
 * called early shows the prompt, and the title appears once the load calls render again.
 */
package com.obnelor.reflog.features.board.ui.lists

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.showBoardListSelectorOptions
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.xiayihui.tools.R
import kotlinx.coroutines.launch

/**
 * The "list" row of an editor: shows the chosen board list and lets the user pick another one or
 * none. selectCallback gets the picked list (null when removed).
 */
class BoardListComponent(
        private val fragment: BaseFragment,
        @Suppress("unused") private val guard: FeatureGuard,
        private val container: View,
        private val boardRepository: BoardRepository = DbBoardRepository.create(),
        private val selectCallback: (BoardList2?) -> Unit
) {
    private var lists: List<BoardList2> = emptyList()
    private var selectedId: String? = null
    private val nameView: TextView? = container.findViewById(R.id.list_name)

    init {
        container.setOnClickListener { pickList() }
        fragment.lifecycleScope.launch {
            lists = withIo { boardRepository.getActiveBoardLists() }
            render()
        }
    }

    fun setSelected(listId: String?) {
        selectedId = listId
        render()
    }

    private fun render() {
        val list = lists.firstOrNull { it.id == selectedId }
        nameView?.text = list?.title ?: fragment.getString(R.string.board_generic_select_list)
    }

    private fun pickList() {
        // The remove option is offered only while a list is chosen; a pick, or null on removal,
        // updates the row before selectCallback runs.
        fragment.requireContext().showBoardListSelectorOptions(lists, showRemove = selectedId != null, selectedId = selectedId) {
            selectedId = it?.id
            render()
            selectCallback(it)
        }
    }
}
