package com.obnelor.reflog.features.task.repeating.list

import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.task.repeating.RepeatingTask2

/**
 * The repeating tasks that are not deleted, with the boards of their board lists (selection, by
 * list id).
 */
data class RepeatingTaskListState(
    val isLoaded: Boolean = false,
    val tasks: List<RepeatingTask2> = emptyList(),
    val selection: Map<String, Board> = emptyMap()
)
