package com.obnelor.reflog.features.calendar.sync

/**
 * One device calendar. name is the account it belongs to (the group it is listed under);
 * isVisible is the app's own choice to show its events.
 */
data class CalendarAccount(
    val id: Long,
    val name: String,
    val displayName: String?,
    val owner: String?,
    val color: Int,
    val isSystem: Boolean,
    val isVisible: Boolean
) {
    fun id(): Long = id

    fun displayName(): String = displayName ?: name

    /**
     * The colour as "#RRGGBB".
     */
    fun color(): String? = String.format("#%06X", 0xFFFFFF and color)

    fun isSelected(): Boolean = isVisible

    fun groupName(): String = name
}
