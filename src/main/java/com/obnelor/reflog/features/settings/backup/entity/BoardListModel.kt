/*
 * Wraps a board list row for backup with its remote sync id, sync time and schema version, and
 * writes its JSON by hand. The BackupEntry methods key the entry by the list id, and treat
 * is_deleted 1 as deleted and a non-null serverId as synced. They use the model's syncedAt as the
 * modified time. The adapter nests the list fields in a "board_list" object and reads the same
 * keys back, so fromJson and toJson must change together.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.BoardList
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * A board list as stored in the backup.
 */
@com.squareup.moshi.JsonClass(generateAdapter = true)
data class BoardListModel(
    val list: BoardList,
    val syncId: String?,
    val syncedAt: Long,
    val schemaVersion: Int?
) : BackupEntry {
    override fun getType() = BackupEntityType.BOARD_LIST
    override fun getContent(): String = list.id
    /**
     * Example: list id "a1" gives the id, a space, then the type key.
     */
    override fun getTitle() = "${getContent()} ${getType().key}"
    override fun isDeleted(): Boolean = list.isDeleted == 1
    override fun getLastModified(): Long = syncedAt
    override fun getRemoteId(): String? = syncId
    /**
     * The sync file's schemaVersion is the type's weight, not the stored schemaVersion.
     */
    override fun getFile(): SyncFile = SyncFile(getType().key, boardList = this, schemaVersion = getType().weight)
    override fun getVersion(): Int? = schemaVersion
    override fun isSynced(): Boolean = list.serverId != null
}

/**
 * JSON of BoardListModel: the list's fields under "board_list" beside the sync fields.
 */
class BoardListModelJsonAdapter(@Suppress("UNUSED_PARAMETER") moshi: Moshi) : JsonAdapter<BoardListModel>() {

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): BoardListModel {
        // Moshi's readJsonValue returns every number as Double, hence the Number casts and
        // conversions. A required key that is missing or has the wrong type fails on its cast.
        // Fields cast to Number? or String? stay null when absent.
        val json = reader.readJsonValue() as Map<String, Any?>
        val l = json["board_list"] as Map<String, Any?>
        return BoardListModel(
            BoardList(
                id = l["id"] as String,
                serverId = (l["server_id"] as Number?)?.toInt(),
                boardId = l["board_id"] as String,
                title = l["title"] as String,
                color = l["color"] as String?,
                sortOrder = (l["sort_order"] as Number).toInt(),
                boardOrder = (l["board_order"] as Number).toFloat(),
                createdAt = (l["created_at"] as Number).toLong(),
                updatedAt = (l["updated_at"] as Number).toLong(),
                isDeleted = (l["is_deleted"] as Number).toInt(),
                isArchived = (l["is_archived"] as Number).toInt(),
                syncedAt = (l["synced_at"] as Number?)?.toDouble()
            ),
            json["sync_id"] as String?,
            (json["synced_at"] as Number).toLong(),
            (json["schema_version"] as Number?)?.toInt()
        )
    }

    /**
     * A null model is written as JSON null. Otherwise the nested object is closed before the
     * top-level sync fields follow.
     */
    override fun toJson(writer: JsonWriter, value: BoardListModel?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        val l = value.list
        writer.beginObject()
        writer.name("board_list").beginObject()
        writer.name("id").value(l.id)
        writer.name("server_id").value(l.serverId)
        writer.name("board_id").value(l.boardId)
        writer.name("title").value(l.title)
        writer.name("color").value(l.color)
        writer.name("sort_order").value(l.sortOrder)
        writer.name("board_order").value(l.boardOrder)
        writer.name("created_at").value(l.createdAt)
        writer.name("updated_at").value(l.updatedAt)
        writer.name("is_deleted").value(l.isDeleted)
        writer.name("is_archived").value(l.isArchived)
        // There are two synced_at keys: the list's own nullable Double inside board_list and the
        // model's Long at the top level.
        writer.name("synced_at").value(l.syncedAt)
        writer.endObject()
        writer.name("sync_id").value(value.syncId)
        writer.name("synced_at").value(value.syncedAt)
        writer.name("schema_version").value(value.schemaVersion)
        writer.endObject()
    }
}
