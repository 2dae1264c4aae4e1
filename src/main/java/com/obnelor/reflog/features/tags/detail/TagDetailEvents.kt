/*
 * One-shot events that TagDetailViewModel posts to the tag detail screen: the saved or deleted
 * tag, a clash of names, a message, a request to close, or a request to confirm leaving with a
 * blank name.
 */
package com.obnelor.reflog.features.tags.detail

import app.ui.util.UiText
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.core.db.entity.MiniTag

/**
 * One-shot events from TagDetailViewModel to the screen.
 */
sealed class TagDetailEvents : TransientEvent {
    data class Updated(val tag: MiniTag) : TagDetailEvents()
    data class Deleted(val tag: MiniTag) : TagDetailEvents()
    object DuplicateTag : TagDetailEvents()
    data class Message(val message: UiText) : TagDetailEvents()
    object Close : TagDetailEvents()
    object ShowConfirmation : TagDetailEvents()
}
