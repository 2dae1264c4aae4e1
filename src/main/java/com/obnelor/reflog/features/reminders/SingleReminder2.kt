/*
 * Holds one one-time reminder: a zoned trigger time, an optional relative-time text that
 * updateTime can re-resolve, and the type of its parent. key and broadcastId both derive from id,
 * so reminders made by createNew share them until a real id is set.
 */
package com.obnelor.reflog.features.reminders

import org.threeten.bp.ZonedDateTime

data class SingleReminder2(
    val id: String,
    val timestamp: ZonedDateTime,
    val relativeTime: String?,
    val parentType: ParentType,
    val createdAt: Long
): Identifiable {

    /**
     * This is declared outside the constructor, so it is left out of equals and copy parameters,
     * but each copy recomputes it from id.
     */
    val key: String = id

    /**
     * The RepeatingReminder built from this reminder uses this value as its broadcastId.
     */
    override val broadcastId: Int
        get() = id.hashCode()

    /**
     * The text is labelled SingleReminder and leaves out key and broadcastId.
     */
    override fun toString(): String {
        return "SingleReminder(id=$id, timestamp=$timestamp, relativeTime=$relativeTime, parentType=$parentType, createdAt=$createdAt)"
    }

    companion object {
        /**
         * createdAt is stored as epoch seconds at creation time.
         */
        fun createNew(timestamp: ZonedDateTime, parentType: ParentType, relativeTime: String?): SingleReminder2 {
            return SingleReminder2(
                id = "",
                timestamp = timestamp,
                relativeTime = relativeTime,
                parentType = parentType,
                createdAt = ZonedDateTime.now().toEpochSecond()
            )
        }
    }
}
