/*
 * Describes one note as a backup entry: the note row together with its tags, an optional
 * checklist, optional reminders, a board list and sync metadata, stored under the snake_case keys
 * in the @Json annotations. The BackupEntry methods derive its identity, status, title and
 * timestamp from these fields.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Note
import com.obnelor.reflog.core.db.entity.SingleReminder
import com.obnelor.reflog.features.note.NoteBoardList
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NoteModel(@Json(name = "note") val note: Note,
                     @Json(name = "tags") val tags: List<String>,
                     @Json(name = "checklist") val checklist: ChecklistModel?,
                     @Json(name = "single_reminder") val reminder: SingleReminder?,
                     @Json(name = "reminders") val reminders: List<SingleReminder>?,
                     @Json(name = "board_list") val list: NoteBoardList?,
                     @Json(name = "sync_id") val syncId: String?,
                     @Json(name = "synced_at") val syncedAt: Long,
                     @Json(name = "schema_version") val schemaVersion: Int?): BackupEntry {
    override fun getRemoteId(): String? = syncId

    override fun getType(): BackupEntityType = BackupEntityType.NOTE

    override fun getVersion(): Int? = schemaVersion

    /**
     * The synced status comes from the note's serverId, not from syncId, so a model with a syncId
     * but no serverId still reports itself as unsynced.
     */
    override fun isSynced(): Boolean = note.serverId != null

    /**
     * For a note id "abc", this yields "abc " followed by the type's key.
     */
    override fun getTitle(): String = "${getContent()} ${getType().key}"

    override fun getContent(): String = note.id

    override fun getLastModified(): Long = syncedAt

    /**
     * Only the exact value 1 counts as deleted.
     */
    override fun isDeleted(): Boolean = note.isDeleted == 1

    /**
     * The SyncFile's schemaVersion is set to the type's weight, not to this model's schemaVersion.
     */
    override fun getFile(): SyncFile = SyncFile(getType().key, this, schemaVersion = getType().weight)
}
