package com.obnelor.reflog.features.board.lists.component

/**
 * The same list row, under the name the repeating-task editor uses.
 */
typealias BoardListComponent = com.obnelor.reflog.features.board.ui.lists.BoardListComponent
