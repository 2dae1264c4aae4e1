package com.obnelor.reflog.core.db.dao

import androidx.room.Dao
import androidx.room.Query

/**
 * Bookmarks (note templates), table bookmarks.
 */
@Dao
abstract class BookmarkDao {

    @Query("SELECT COUNT(*) FROM bookmarks WHERE is_deleted = 0")
    abstract fun count(): Int
}
