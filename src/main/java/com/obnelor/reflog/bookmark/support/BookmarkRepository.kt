/*
 * Reads bookmark rows with raw SQL through Room's open helper, turns each into a Bookmark model,
 * and then adds its checklist summary and tags through withLinks. save writes the row, the
 * checklist link and the tag rows inside one Room transaction, then reads the links back. loadAll
 * and load skip rows marked is_deleted. Blocking work runs inside withIo, and the companion's
 * instance is built lazily from the app database on first use.
 */
package com.obnelor.reflog.bookmark.support

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.BookmarkTag
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.datetime.generateUuid
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.core.db.entity.Bookmark as BookmarkEntity

/**
 * Stores bookmarks (templates) in the bookmarks table and links each one to its checklist in
 * bookmark_checklists and to its tags in bookmark_tags. Deleting marks the row deleted, so sync
 * can pass it on.
 */
class BookmarkRepository(private val database: ReflogDb) {

    companion object {
        val instance: BookmarkRepository by lazy { BookmarkRepository(ReflogApp.getDatabase()) }
    }

    /**
     * A getter, so every use asks the helper again instead of keeping one SQLiteDatabase.
     */
    private val db get() = database.openHelper.readableDatabase

    suspend fun loadAll(): List<Bookmark> = withIo {
        // Newest first by updated_at, with deleted rows left out.
        db.query("SELECT * FROM bookmarks WHERE is_deleted = 0 ORDER BY updated_at DESC", emptyArray<Any>()).use { cursor ->
            val list = mutableListOf<Bookmark>()
            while (cursor.moveToNext()) {
                // Converts to the entity type first, then to the model. A column missing from the
                // result makes getColumnIndexOrThrow throw.
                list.add(cursor.toEntity().toModel())
            }
            // Links are loaded after the cursor loop, with one checklist query and one tag query
            // per bookmark, so n bookmarks cost 2n extra queries.
            list.map { withLinks(it) }
        }
    }

    suspend fun load(id: String): Bookmark? = withIo {
        // Returns null for an unknown or deleted id; links are loaded only when a row was found.
        db.query("SELECT * FROM bookmarks WHERE id = ? AND is_deleted = 0", arrayOf<Any>(id)).use { cursor ->
            if (cursor.moveToFirst()) cursor.toEntity().toModel() else null
        }?.let { withLinks(it) }
    }

    /**
     * A bookmark with an empty id is new and gets one. checklistId links the checklist (null
     * keeps the link as it is). The bookmark's tags replace the stored ones.
     */
    suspend fun save(bookmark: Bookmark, checklistId: String?): Bookmark = withIo {
        // An empty id means a new bookmark. A non-empty id overwrites the stored row with that id.
        val saved = if (bookmark.id.isEmpty()) bookmark.copy(id = generateUuid()) else bookmark
        val row = saved.toEntity()
        val writable = database.openHelper.writableDatabase
        // One transaction, so the row, the checklist link and the tags change together or not at
        // all.
        database.runInTransaction {
            // With CONFLICT_REPLACE, SQLite deletes a row that has the same key and then inserts
            // the new one.
            writable.insert("bookmarks", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                put("id", row.id)
                put("server_id", row.serverId)
                put("title", row.title)
                put("description", row.description)
                put("priority", row.priority)
                put("created_at", row.createdAt)
                put("updated_at", row.updatedAt)
                put("synced_at", row.syncedAt)
                put("is_deleted", row.isDeleted)
            })
            // A null checklistId writes no link row, so any existing link stays as it was.
            if (checklistId != null) {
                writable.insert("bookmark_checklists", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                    put("checklist_id", checklistId)
                    put("bookmark_id", row.id)
                })
            }
            // Delete then add, so tags removed from the model disappear; an empty tag set clears
            // every tag link.
            database.bookmarkDao().deleteTags(row.id)
            database.bookmarkDao().addTags(saved.tags.map { BookmarkTag(it.id, row.id) })
        }
        // Read back from the tables, so the returned bookmark shows the stored checklist even when
        // checklistId was null.
        withLinks(saved)
    }

    /** The bookmark with its stored checklist and tags. */
    private fun withLinks(bookmark: Bookmark): Bookmark =
            bookmark.copy(checklist = loadChecklist(bookmark.id), tags = database.bookmarkDao().getTags(bookmark.id).toSet())

    /**
     * Soft delete: the row stays with is_deleted = 1, which load and loadAll filter out. Checklist
     * and tag links are not touched.
     */
    suspend fun delete(bookmark: Bookmark) = withIo {
        val values = ContentValues().apply {
            put("is_deleted", 1)
            // Epoch seconds, since the milliseconds are divided by 1000.
            put("updated_at", System.currentTimeMillis() / 1000)
        }
        database.openHelper.writableDatabase.update("bookmarks", SQLiteDatabase.CONFLICT_NONE, values, "id = ?", arrayOf<Any>(bookmark.id))
    }

    /**
     * Summarises the linked checklist: its id, the number of its items not marked deleted, and how
     * many of those have status 1.
     */
    private fun loadChecklist(bookmarkId: String): ChecklistMetadata? {
        // Because of the LEFT JOIN, a checklist with no live items still yields one row. COUNT
        // over the null item id gives 0, and the CASE turns the null status into 0, so the result
        // is total 0 and completed 0.
        val sql = "SELECT checklists.id AS id, COUNT(checklist_items.id) AS total, " +
                "SUM(CASE WHEN checklist_items.status = 1 THEN 1 ELSE 0 END) AS completed FROM bookmark_checklists " +
                "INNER JOIN checklists ON checklists.id = bookmark_checklists.checklist_id " +
                "LEFT JOIN checklist_items ON checklist_items.checklist_id = checklists.id AND checklist_items.deleted = 0 " +
                "WHERE bookmark_checklists.bookmark_id = ? GROUP BY checklists.id"
        // Only the first row is used. If several checklists are linked, GROUP BY gives one row
        // each and the query does not fix which one comes first.
        return db.query(sql, arrayOf<Any>(bookmarkId)).use { cursor ->
            if (cursor.moveToFirst()) ChecklistMetadata(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)) else null
        }
    }

    private fun Cursor.toEntity(): BookmarkEntity {
        // Looks up each column by name, so the column order of SELECT * does not matter.
        fun col(name: String) = getColumnIndexOrThrow(name)
        // server_id and synced_at may be NULL and map to null; the other columns are read as
        // stored.
        return BookmarkEntity(
                id = getString(col("id")),
                serverId = if (isNull(col("server_id"))) null else getInt(col("server_id")),
                title = getString(col("title")),
                description = getString(col("description")),
                priority = getInt(col("priority")),
                createdAt = getLong(col("created_at")),
                updatedAt = getLong(col("updated_at")),
                syncedAt = if (isNull(col("synced_at"))) null else getDouble(col("synced_at")),
                isDeleted = getInt(col("is_deleted"))
        )
    }
}
