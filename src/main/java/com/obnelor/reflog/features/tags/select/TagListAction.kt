/*
 * Actions handled by TagListViewModel. TagsLoaded is the one the screen does not send: the view
 * model dispatches it to itself once a load has read the tags and the starting selection.
 */
package com.obnelor.reflog.features.tags.select

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.entity.MiniTag

sealed class TagListAction : Action {
    data class Loaded(val selectedIds: List<String>, val mode: SelectionMode) : TagListAction()
    data class QueryChanged(val query: String) : TagListAction()
    data class TagTapped(val tag: MiniTag) : TagListAction()
    data class TagHeld(val tag: MiniTag) : TagListAction()
    data class TagBadgeTapped(val tag: MiniTag) : TagListAction()
    object DoneClicked : TagListAction()
    data class TagsLoaded(val tags: List<MiniTag>, val selected: List<MiniTag>) : TagListAction()
}
