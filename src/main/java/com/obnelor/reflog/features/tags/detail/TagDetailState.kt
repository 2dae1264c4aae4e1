package com.obnelor.reflog.features.tags.detail

import com.obnelor.reflog.core.db.entity.Tag

/**
 * tag is null while creating. tagColor is the colour picked on screen, saved with the tag.
 */
data class TagDetailState(
    val isLoaded: Boolean = false,
    val tag: Tag? = null,
    val tagColor: String? = null
)
