/*
 * Counts the bookmarks that are not deleted, and reads or rewrites the tag links of one bookmark.
 * Replacing a bookmark's tag set takes deleteTags and then addTags.
 */
package com.obnelor.reflog.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obnelor.reflog.core.db.entity.BookmarkTag
import com.obnelor.reflog.core.db.entity.MiniTag

/**
 * Bookmarks (note templates), table bookmarks, and their tags in bookmark_tags.
 */
@Dao
abstract class BookmarkDao {

    @Query("SELECT COUNT(*) FROM bookmarks WHERE is_deleted = 0")
    abstract fun count(): Int

    /**
     * Links to soft-deleted tags stay in bookmark_tags, but the filter on tags.is_deleted drops
     * them from the result.
     */
    @Query("SELECT tags.id, tags.server_id, tags.name, tags.color FROM tags " +
            "INNER JOIN bookmark_tags ON bookmark_tags.tag_id = tags.id WHERE bookmark_tags.bookmark_id = :bookmarkId AND tags.is_deleted = 0")
    abstract fun getTags(bookmarkId: String): List<MiniTag>

    /**
     * Returns how many link rows were removed, or 0 if the bookmark had none.
     */
    @Query("DELETE FROM bookmark_tags WHERE bookmark_id = :bookmarkId")
    abstract fun deleteTags(bookmarkId: String): Int

    /**
     * With REPLACE, adding a link that already exists overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addTags(tags: List<BookmarkTag>)
}
