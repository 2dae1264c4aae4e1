package com.obnelor.reflog.base

/**
 * Builds the results posted on ResultBus. Every name wraps the value as it is.
 */
object AnalyticsParams {

    fun of(value: Any): TaskResult<Any> = TaskResult(value)

    fun create(value: Any): TaskResult<Any> = of(value)

    fun fromReminder(value: Any): TaskResult<Any> = of(value)

    fun fromBookmark(value: Any): TaskResult<Any> = of(value)

    fun fromTheme(value: Any): TaskResult<Any> = of(value)

    fun fromBoolean(value: Boolean): TaskResult<Any> = of(value)

    fun forList(value: Any): TaskResult<Any> = of(value)

    fun forWidget(widgetId: Int): TaskResult<Any> = of(widgetId)
}
