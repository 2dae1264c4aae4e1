/*
 * Converts bookmarks between the screen model and the database entity, and refreshes a tag across
 * a list of models.
 */
package com.obnelor.reflog.bookmark.support

import com.obnelor.reflog.core.db.entity.Bookmark as BookmarkEntity
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.replace
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.priority.priorityFromValue

/**
 * Tags and checklist are not written to the entity. Timestamps become whole epoch seconds, so
 * sub-second precision is lost, and deleted is stored as 1 or 0.
 */
fun Bookmark.toEntity(): BookmarkEntity {
    return BookmarkEntity(
        id = this.id,
        serverId = this.serverId,
        title = this.title,
        description = this.description,
        priority = this.priority.value,
        createdAt = this.created.toEpochSecond(),
        updatedAt = this.updated.toEpochSecond(),
        syncedAt = this.syncedAt,
        isDeleted = if (this.deleted) 1 else 0
    )
}

/**
 * Only isDeleted == 1 reads as deleted. Tags come back empty and checklist null, from the model
 * defaults.
 */
fun BookmarkEntity.toModel(): Bookmark {
    return Bookmark(
        id = this.id,
        serverId = this.serverId,
        title = this.title,
        description = this.description,
        priority = priorityFromValue(this.priority),
        created = zonedDateTimeOf(this.createdAt),
        updated = zonedDateTimeOf(this.updatedAt),
        syncedAt = this.syncedAt,
        deleted = this.isDeleted == 1
    )
}

fun List<BookmarkEntity>.toModel(): List<Bookmark> {
    return this.map { it.toModel() }
}

fun List<Bookmark>.updateTag(tag: MiniTag): List<Bookmark> {
    return this.replace(tag) { item, t -> item.copy(tags = t) }
}
