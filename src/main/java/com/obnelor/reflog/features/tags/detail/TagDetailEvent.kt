/*
 * Lists the actions the tag detail screen dispatches to its view model: save, load, colour change,
 * back and delete.
 */
package com.obnelor.reflog.features.tags.detail

import com.obnelor.reflog.base.actions.Action

sealed class TagDetailEvent: Action {
    /**
     * backRequested tells whether the save came from a back press (true) or from the done button
     * (false).
     */
    data class Save(val title: String, val description: String, val backRequested: Boolean): TagDetailEvent()
    data class LoadState(val tagId: String? = null): TagDetailEvent()
    data class UpdateTagColor(val color: String?): TagDetailEvent()
    object Back: TagDetailEvent()
    object Delete: TagDetailEvent()
}
