/*
 * Reminder2 is an immutable data class that holds one reminder's text, repeat schedule, time of
 * day, tags, lifecycle flags and sync bookkeeping. It exposes its tag set through HasSetTag and
 * overrides broadcastId, which it derives from the reminder's string id.
 */
package com.obnelor.reflog.features.reminders

import com.obnelor.reflog.core.db.entity.HasSetTag
import com.obnelor.reflog.core.db.entity.MiniTag
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Generated equals, hashCode and copy cover every constructor property, including serverId,
 * syncedAt and updatedAt. Two instances with the same reminderId but different sync state are
 * therefore unequal.
 */
data class Reminder2(
        val reminderId: String,
        val serverId: Int? = null,
        val title: String,
        val description: String,
        val repeatMode: RepeatMode,
        val secondsOfDay: LocalTime,
        val metadata: ReminderMetadata,
        override val tags: Set<MiniTag>,
        val enabled: Boolean,
        val startDate: LocalDate,
        val endTimestamp: ZonedDateTime?,
        val createdAt: ZonedDateTime,
        val updatedAt: ZonedDateTime,
        val createNoteWhenDone: Boolean,
        val isDeleted: Boolean,
        val showInTimeline: Boolean,
        val skipSync: Boolean,
        val syncedAt: Double? = null
) :Identifiable, HasSetTag {

    /**
     * Equal ids always give equal broadcastId, since it is just the hash of reminderId.
     */
    override val broadcastId: Int
        get() = reminderId.hashCode()

    /**
     * The string labels the class as "Reminder" and prints isDeleted under the key "deleted". All
     * eighteen constructor properties appear in declaration order.
     */
    override fun toString(): String {
        return "Reminder(id=$reminderId, serverId=$serverId, title=$title, description=$description, repeatMode=$repeatMode" +
                ", secondsOfDay=$secondsOfDay, metadata=$metadata, tags=$tags, enabled=$enabled, startDate=$startDate" +
                ", endTimestamp=$endTimestamp, createdAt=$createdAt, updatedAt=$updatedAt" +
                ", createNoteWhenDone=$createNoteWhenDone, deleted=$isDeleted, showInTimeline=$showInTimeline" +
                ", skipSync=$skipSync, syncedAt=$syncedAt)"
    }

}
