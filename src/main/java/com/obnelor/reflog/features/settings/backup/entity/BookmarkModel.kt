/*
 * Wraps a template (bookmark) row for backup with its tag ids, remote sync id, sync time and
 * schema version, and writes its JSON by hand. Identity, deletion and sync status come from the
 * bookmark's id, its is_deleted flag and its serverId. The model's syncedAt serves as the modified
 * time. The adapter nests the bookmark fields under "bookmark" and puts the tag ids and sync
 * fields beside it, and reading expects the same keys.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Bookmark
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A template (bookmark) with its tag ids, as stored in the backup.
 */
@com.squareup.moshi.JsonClass(generateAdapter = true)
data class BookmarkModel(
    val bookmark: Bookmark,
    val tags: List<String>,
    val syncId: String?,
    val syncedAt: Long,
    val schemaVersion: Int?
) : BackupEntry {
    override fun getType() = BackupEntityType.BOOKMARK
    override fun getContent(): String = bookmark.id
    /**
     * The title is the bookmark id, a space, then the type key.
     */
    override fun getTitle() = "${getContent()} ${getType().key}"
    override fun isDeleted(): Boolean = bookmark.isDeleted == 1
    override fun getLastModified(): Long = syncedAt
    override fun getRemoteId(): String? = syncId
    /**
     * The sync file's schemaVersion is the type's weight rather than the stored schemaVersion.
     */
    override fun getFile(): SyncFile = SyncFile(getType().key, bookmark = this, schemaVersion = getType().weight)
    override fun getVersion(): Int? = schemaVersion
    override fun isSynced(): Boolean = bookmark.serverId != null
}

/**
 * JSON of BookmarkModel: the bookmark's fields under "bookmark" beside the tags and sync fields.
 */
class BookmarkModelJsonAdapter(@Suppress("UNUSED_PARAMETER") moshi: Moshi) : JsonAdapter<BookmarkModel>() {

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): BookmarkModel {
        // Every number arrives as a Double from readJsonValue, so numbers are cast to Number and
        // converted. A missing required key fails on its cast.
        val json = reader.readJsonValue() as Map<String, Any?>
        val b = json["bookmark"] as Map<String, Any?>
        return BookmarkModel(
            Bookmark(
                id = b["id"] as String,
                serverId = (b["server_id"] as Number?)?.toInt(),
                title = b["title"] as String,
                description = b["description"] as String,
                priority = (b["priority"] as Number).toInt(),
                createdAt = (b["created_at"] as Number).toLong(),
                updatedAt = (b["updated_at"] as Number).toLong(),
                syncedAt = (b["synced_at"] as Number?)?.toDouble(),
                isDeleted = (b["is_deleted"] as Number).toInt()
            ),
            (json["tags"] as List<String>?).orEmpty(),
            json["sync_id"] as String?,
            (json["synced_at"] as Number).toLong(),
            (json["schema_version"] as Number?)?.toInt()
        )
    }

    /**
     * A null model becomes JSON null. Otherwise the bookmark object is closed before the tags and
     * sync fields.
     */
    override fun toJson(writer: JsonWriter, value: BookmarkModel?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        val b = value.bookmark
        writer.beginObject()
        writer.name("bookmark").beginObject()
        writer.name("id").value(b.id)
        writer.name("server_id").value(b.serverId)
        writer.name("title").value(b.title)
        writer.name("description").value(b.description)
        writer.name("priority").value(b.priority)
        writer.name("created_at").value(b.createdAt)
        writer.name("updated_at").value(b.updatedAt)
        writer.name("synced_at").value(b.syncedAt)
        writer.name("is_deleted").value(b.isDeleted)
        writer.endObject()
        // Tags are always written as an array, empty when there are none, which fromJson reads
        // back as an empty list.
        writer.name("tags").beginArray()
        value.tags.forEach { writer.value(it) }
        writer.endArray()
        writer.name("sync_id").value(value.syncId)
        // This top-level synced_at is the model's Long, separate from the bookmark's nullable one
        // inside "bookmark".
        writer.name("synced_at").value(value.syncedAt)
        writer.name("schema_version").value(value.schemaVersion)
        writer.endObject()
    }
}
