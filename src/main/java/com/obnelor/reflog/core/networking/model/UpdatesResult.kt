package com.obnelor.reflog.core.networking.model

/**
 * What a poll or a full sync brought in and saved locally, counted per kind of item.
 */
data class UpdatesResult(
        val notes: Int = 0,
        val tags: Int = 0,
        val lists: Int = 0,
        val reminders: Int = 0,
        val repeatingTasks: Int = 0,
        val templates: Int = 0
) {
    val total: Int
        get() = notes + tags + lists + reminders + repeatingTasks + templates

    fun isEmpty(): Boolean = total == 0

    companion object {
        fun empty(): UpdatesResult = UpdatesResult()
    }
}
