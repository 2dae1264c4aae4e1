/*
 * Gives a blank starting bookmark and checks whether the edit state has unsaved changes, measured
 * against blanks in create mode and against the stored bookmark otherwise.
 */
package com.obnelor.reflog.features.bookmarks.detail

import com.obnelor.reflog.bookmark.support.BookmarkModel
import com.obnelor.reflog.features.tags.component.TagsHelper
import com.obnelor.reflog.priority.Priority

fun emptyBookmark(): BookmarkModel {
    return BookmarkModel(id = "", title = "", description = "", priority = Priority.UNPRIORITZED)
}

fun BookmarkEditState.hasChanges(title: String, description: String): Boolean {
    // A new bookmark has nothing stored to compare with, so any non-blank text or edited tags
    // counts, and priority is checked only in edit mode.
    if (mode == BookmarkMode.CREATE) {
        return (title.isNotBlank() || description.isNotBlank()) || (TagsHelper.isEdited(tags))
    } else {
        return (bookmark.title != title
            || bookmark.description != description
            || bookmark.priority != priority) || (TagsHelper.isEdited(tags))
    }
}

fun BookmarkEditState.hasChangesOrFlag(title: String, description: String, flag: Boolean): Boolean {
    return hasChanges(title, description) || flag
}
