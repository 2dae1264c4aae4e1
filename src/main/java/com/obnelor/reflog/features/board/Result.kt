/*
 * A sealed result type that carries the BoardSource of a board task. ListResult adds a BoardList2,
 * and wrapListResult builds one and wraps it as a TaskResult.
 */
package com.obnelor.reflog.features.board

import com.obnelor.reflog.base.TaskResult
import com.obnelor.reflog.base.wrap

sealed class Result(private val _source: BoardSource) {
    val source: BoardSource
        get() = _source

    data class ListResult(val _source: BoardSource, val list: BoardList2): Result(_source)

    companion object {
        fun wrapListResult(source: BoardSource, list: BoardList2): TaskResult<Result> {
            return ListResult(source, list).wrap()
        }
    }
}
