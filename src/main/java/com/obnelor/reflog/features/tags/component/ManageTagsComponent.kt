package com.obnelor.reflog.features.tags.component

import android.view.View
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.tags.BadgeFlexView
import com.obnelor.reflog.features.tags.select.SelectTagPath
import com.xiayihui.tools.R

/**
 * The tags row of an editor: shows the item's tags, removes one on its badge's remove button, and
 * opens the tag selection with the add button. The selection comes back on the shared ResultBus
 * as "tags_selected"; the difference to the shown tags is dispatched as SelectTag/DeselectTag.
 */
class ManageTagsComponent(
    private val fragment: BaseFragment,
    view: View,
    private val dispatch: (Action) -> Unit
) {
    private val container: BadgeFlexView = view.findViewById(R.id.manage_tags_container)
    private var shown: List<MiniTag> = emptyList()

    init {
        container.tagCallback = { tag, remove ->
            if (remove) {
                dispatch(TagAction.DeselectTag(tag))
            }
        }
        container.addTagCallback = {
            fragment.screen()?.pushTo(SelectTagPath(shown.map { it.id }))
        }
        fragment.addSubscription(ResultBus.shared.subscribe("tags_selected") { result ->
            if (result is Set<*>) {
                val selected = result.filterIsInstance<MiniTag>()
                val selectedIds = selected.map { it.id }.toSet()
                val shownIds = shown.map { it.id }.toSet()
                selected.filter { it.id !in shownIds }.forEach { dispatch(TagAction.SelectTag(it)) }
                shown.filter { it.id !in selectedIds }.forEach { dispatch(TagAction.DeselectTag(it)) }
            }
        })
    }

    fun setTags(tags: Collection<MiniTag>) {
        shown = tags.sortedBy { it.name.lowercase() }
        container.bindTags(shown)
    }

    fun setTags(state: TagFilterState) = setTags(state.shownTags)

    fun render(state: TagFilterState) = setTags(state)
}
