/*
 * Maps rows of the tags table to Tag and back with raw SQL, calling db again for every operation.
 * Reads and the name check see only rows with is_deleted = 0. Saving writes every column, and
 * deleting flags the row and clears the tag's link rows in one transaction. toMiniTag trims a Tag
 * to the id, serverId, name and color that MiniTag takes.
 */
package com.obnelor.reflog.features.tags.detail

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.Tag
import org.threeten.bp.ZonedDateTime
import java.util.UUID

/**
 * Reads and writes rows of the tags table for the tag detail screen. Deleting marks the tag
 * deleted and drops its links to notes, reminders and repeating tasks.
 */
class TagStore(private val db: () -> SupportSQLiteDatabase = { ReflogApp.getDatabase().openHelper.writableDatabase }) {

    fun find(id: String): Tag? {
        // Cursor columns are read by position, so the SELECT list must keep the order of the
        // indices below. Nullable columns are checked with isNull, and text columns other than
        // color that come back null become empty strings.
        db().query(SimpleSQLiteQuery(
            "SELECT id, server_id, ws_id, name, description, color, created_at, updated_at, sync_version, is_deleted, synced_at FROM tags WHERE id = ? AND is_deleted = 0",
            arrayOf(id))).use { c ->
            if (!c.moveToFirst()) return null
            return Tag(
                id = c.getString(0),
                serverId = if (c.isNull(1)) null else c.getInt(1),
                wsId = c.getString(2) ?: "",
                name = c.getString(3) ?: "",
                description = c.getString(4) ?: "",
                color = if (c.isNull(5)) null else c.getString(5),
                createdAt = c.getLong(6),
                updatedAt = c.getLong(7),
                syncVersion = c.getInt(8),
                isDeleted = c.getInt(9),
                syncedAt = if (c.isNull(10)) null else c.getDouble(10)
            )
        }
    }

    /**
     * Another live tag with the same name, ignoring case.
     */
    fun nameTaken(name: String, exceptId: String?): Boolean {
        // Names are compared with NOCASE collation, so "Home" and "home" clash. A count of zero,
        // or no row at all, means the name is free.
        db().query(SimpleSQLiteQuery(
            "SELECT COUNT(*) FROM tags WHERE is_deleted = 0 AND name = ? COLLATE NOCASE AND id != ?",
            arrayOf(name, exceptId ?: ""))).use { c ->
            return c.moveToFirst() && c.getInt(0) > 0
        }
    }

    /**
     * A tag with an empty id gets a new one.
     */
    fun save(tag: Tag): Tag {
        val saved = if (tag.id.isEmpty()) tag.copy(id = UUID.randomUUID().toString()) else tag
        val values = ContentValues().apply {
            put("id", saved.id)
            put("server_id", saved.serverId)
            put("ws_id", saved.wsId)
            put("name", saved.name)
            put("description", saved.description)
            put("color", saved.color)
            put("created_at", saved.createdAt)
            put("updated_at", saved.updatedAt)
            put("sync_version", saved.syncVersion)
            put("is_deleted", saved.isDeleted)
            put("synced_at", saved.syncedAt)
        }
        // With CONFLICT_REPLACE, an insert that breaks a unique constraint replaces the
        // conflicting row instead of failing.
        db().insert("tags", SQLiteDatabase.CONFLICT_REPLACE, values)
        return saved
    }

    fun delete(id: String) {
        val d = db()
        // All four statements share one transaction. If any of them throws, endTransaction runs
        // without setTransactionSuccessful and the work is rolled back, so the flag and the
        // removed links are committed together or not at all.
        d.beginTransaction()
        try {
            // updated_at is stored in epoch seconds, the same unit TagDetailViewModel uses when it
            // edits a tag.
            d.execSQL("UPDATE tags SET is_deleted = 1, updated_at = ? WHERE id = ?", arrayOf<Any>(ZonedDateTime.now().toEpochSecond(), id))
            d.execSQL("DELETE FROM note_tags WHERE tag_id = ?", arrayOf<Any>(id))
            d.execSQL("DELETE FROM reminder_tags WHERE tag_id = ?", arrayOf<Any>(id))
            d.execSQL("DELETE FROM repeating_tasks_tags WHERE tag_id = ?", arrayOf<Any>(id))
            d.setTransactionSuccessful()
        } finally {
            d.endTransaction()
        }
    }
}

fun Tag.toMiniTag(): MiniTag = MiniTag(id, serverId, name, color)
