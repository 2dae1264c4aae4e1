package com.obnelor.reflog.features.board.ui

import com.obnelor.reflog.features.board.BoardList2

/**
 * Rows of the list strip and of the all-lists page.
 */
data class ListName(val list: BoardList2, val selected: Boolean)

object CreateBoardList

data class AllBoardLists(val selected: Boolean)

object DividerRowHolder
