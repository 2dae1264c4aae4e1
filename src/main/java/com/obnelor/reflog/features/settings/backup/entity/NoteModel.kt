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
    override val remoteId: String?
        get() = syncId

    override val type: BackupEntityType
        get() = BackupEntityType.NOTE

    override val version: Int?
        get() = schemaVersion

    /**
     * This is based on the note's serverId, not on syncId, so a note can have a syncId and still
     * count as unsynced.
     */
    override val isSynced: Boolean
        get() = note.serverId != null

    /**
     * Because content is the note id, an id of "n1" gives "n1 " followed by the type key.
     */
    override val title: String
        get() = "${content} ${type.key}"

    override val content: String
        get() = note.id

    override val lastModified: Long
        get() = syncedAt

    /**
     * Only the exact value 1 means deleted. Every other value, including 2 or -1, counts as not
     * deleted.
     */
    override val isDeleted: Boolean
        get() = note.isDeleted == 1

    /**
     * The file's schemaVersion is set to the type's weight, not to this note's schemaVersion.
     */
    override val file: SyncFile
        get() = SyncFile(type.key, this, schemaVersion = type.weight)
}
