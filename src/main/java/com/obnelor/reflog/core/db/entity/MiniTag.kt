package com.obnelor.reflog.core.db.entity

/**
 * Equality covers all four fields, so same id, other color differs.
 */
data class MiniTag(
        val id: String,
        val serverId: Int?,
        val name: String,
        val color: String?
)
