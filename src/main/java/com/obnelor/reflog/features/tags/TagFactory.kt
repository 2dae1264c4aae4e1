package com.obnelor.reflog.features.tags

import com.obnelor.reflog.core.db.entity.Tag
import k.b.a.t

/**
 * New tags start with an empty wsId and syncVersion 0. The two timestamps come from separate
 * calls.
 */
fun createTag(name: String, description: String, color: String?): Tag {
    return Tag(
        wsId = "",
        name = name,
        description = description,
        color = color,
        createdAt = t.P().x(),
        updatedAt = t.P().x(),
        syncVersion = 0
    )
}
