/*
 * Builds a new Tag from a name, description and optional color, with both timestamps in current
 * epoch seconds, an empty wsId and syncVersion 0.
 */
package com.obnelor.reflog.features.tags

import com.obnelor.reflog.core.db.entity.Tag
import org.threeten.bp.ZonedDateTime

fun createTag(name: String, description: String, color: String?): Tag {
    return Tag(
        wsId = "",
        name = name,
        description = description,
        color = color,
        createdAt = ZonedDateTime.now().toEpochSecond(),
        updatedAt = ZonedDateTime.now().toEpochSecond(),
        syncVersion = 0
    )
}
