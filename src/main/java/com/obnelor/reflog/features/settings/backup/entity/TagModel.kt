/*
 * Wraps a stored Tag with sync metadata as a backup entry whose synced and deleted state come from
 * the Tag, not from syncId. getFile puts this entry in the tag slot of a SyncFile and takes the
 * envelope's schema version from the type's weight rather than from this model's field.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TagModel (
    @Json(name = "tag") val tag: Tag,
    @Json(name = "sync_id") val syncId: String?,
    @Json(name = "synced_at") val syncedAt: Long,
    @Json(name = "schema_version") val schemaVersion: Int?
) : BackupEntry {

    override fun isSynced(): Boolean = tag.serverId != null

    override fun getVersion(): Int? = schemaVersion

    override fun getRemoteId(): String? = syncId

    override fun getLastModified(): Long = syncedAt

    /**
     * Only an isDeleted value of exactly 1 counts as deleted.
     */
    override fun isDeleted(): Boolean = tag.isDeleted == 1

    override fun getType() = BackupEntityType.TAG

    override fun getTitle() = "${getContent()} ${getType().key}"

    override fun getContent(): String = tag.id

    override fun getFile(): SyncFile {
        return SyncFile(
                type = getType().key,
                tag = this,
                schemaVersion = getType().weight
        )
    }
}
