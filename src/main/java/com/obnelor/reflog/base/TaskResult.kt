package com.obnelor.reflog.base

/**
 * A value carried by ResultBus. ResultBus.finish marks an empty key with [Cancelled].
 */
class TaskResult<out T>(val value: T) {
    override fun toString(): String = "TaskResult($value)"
}

/**
 * The marker value that ResultBus subscribers never see.
 */
object Cancelled

fun <T : Any> T.wrap(): TaskResult<T> = TaskResult(this)

fun <T : Any> resultOf(value: T): TaskResult<T> = TaskResult(value)

fun <T : Any> T.toParcelable(): TaskResult<T> = TaskResult(this)

fun <T : Any> T.toParams(): TaskResult<T> = TaskResult(this)

fun <T : Any> T.toAnalyticsParams(): TaskResult<T> = TaskResult(this)
