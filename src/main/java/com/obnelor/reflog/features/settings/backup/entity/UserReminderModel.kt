/*
 * Wraps a stored Reminder, an optional list of tag strings and sync metadata as a backup entry
 * whose synced and deleted state are read from the Reminder. getFile places the entry in the
 * SyncFile reminder slot, which the envelope adapter writes under user_reminder. It uses the type
 * key, and takes the envelope's schema version from the type's weight.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Reminder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserReminderModel (
    @Json(name = "reminder") val reminder: Reminder,
    @Json(name = "tags") val tags: List<String>?,
    @Json(name = "sync_id") val syncId: String?,
    @Json(name = "synced_at") val syncedAt: Long,
    @Json(name = "schema_version") val schemaVersion: Int?
) : BackupEntry {

    override fun isSynced(): Boolean = reminder.serverId != null

    override fun getVersion(): Int? = schemaVersion

    override fun getRemoteId(): String? = syncId

    override fun getLastModified(): Long = syncedAt

    /**
     * Any isDeleted value other than 1 reads as not deleted.
     */
    override fun isDeleted(): Boolean = reminder.isDeleted == 1

    override fun getType() = BackupEntityType.USER_REMINDER

    override fun getTitle() = "${getContent()} ${getType().key}"

    override fun getContent(): String = reminder.id

    override fun getFile(): SyncFile {
        return SyncFile(
                type = getType().key,
                reminder = this,
                schemaVersion = getType().weight
        )
    }
}
