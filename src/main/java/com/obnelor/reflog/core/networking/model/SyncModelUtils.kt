package com.obnelor.reflog.core.networking.model

/**
 * Checks on sync payloads. A section "is valid" (nothing to apply) when it is absent or has no
 * items.
 */
object SyncModelUtils {

    /** True when the server reported no changed ids of any kind. */
    fun isEmpty(ids: PolledIdsResponse): Boolean {
        return ids.notes.isNullOrEmpty() &&
                ids.tags.isNullOrEmpty() &&
                ids.lists.isNullOrEmpty() &&
                ids.rtasks.isNullOrEmpty() &&
                ids.reminders.isNullOrEmpty() &&
                ids.bookmarks.isNullOrEmpty()
    }

    /** True when the request asks for at least one id. */
    fun hasItems(request: FullSyncRequest): Boolean {
        return !request.noteIds.isNullOrEmpty() ||
                !request.rtaskIds.isNullOrEmpty() ||
                !request.tagIds.isNullOrEmpty() ||
                !request.boardListIds.isNullOrEmpty() ||
                !request.reminderIds.isNullOrEmpty() ||
                !request.templateIds.isNullOrEmpty()
    }
}

fun NoteGetResponse?.isValid(): Boolean = this == null || notes.isEmpty()

fun BookmarkGetResponse?.isValid(): Boolean = this == null || bookmarks.isEmpty()

fun ReminderGetResponse?.isValid(): Boolean = this == null || reminders.isEmpty()

fun GetRepeatingTaskResponse?.isValid(): Boolean = this == null || tasks.isEmpty()
