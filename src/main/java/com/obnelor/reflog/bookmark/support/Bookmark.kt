/*
 * Holds the bookmark model used by the screens, with its tags exposed through HasSetTag and its
 * soft-delete state kept as a boolean.
 */
package com.obnelor.reflog.bookmark.support

import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.HasSetTag
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.priority.Priority
import org.threeten.bp.ZonedDateTime

/**
 * created and updated default to the clock at construction, so an instance built without them gets
 * the current moment, while copy keeps the existing values.
 */
data class Bookmark(val id: String,
                    val serverId: Int? = null,
                    val title: String,
                    val description: String,
                    val priority: Priority,
                    val created: ZonedDateTime = ZonedDateTime.now(),
                    val updated: ZonedDateTime = ZonedDateTime.now(),
                    val syncedAt: Double? = null,
                    override val tags: Set<MiniTag> = emptySet(),
                    val checklist: ChecklistMetadata? = null,
                    val deleted: Boolean = false) : HasSetTag

/**
 * The screens' name for a bookmark (template).
 */
typealias BookmarkModel = Bookmark
