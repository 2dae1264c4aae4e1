/*
 * Registers a list delegate that inflates the settings row layout for SettingsItem entries and
 * copies each entry's fields onto that row.
 */
package com.obnelor.reflog.features.settings

import android.view.View
import com.obnelor.reflog.base.adapter.AdapterDelegate
import com.obnelor.reflog.base.adapter.DelegateAdapters
import com.obnelor.reflog.widgets.SimpleListItem
import com.xiayihui.tools.R

fun createDelegate(): AdapterDelegate {
    return DelegateAdapters.create(R.layout.settings_list_item, SettingsItem::class, { view, items, position ->
        bindItem(view, items[position] as SettingsItem)
    })
}

private fun bindItem(view: View, item: SettingsItem) {
    // The inflated layout's root must be a SimpleListItem, or this cast throws at bind time.
    val view = view as SimpleListItem
    view.setContent(item.icon, item.title, item.subtitle)
    view.setDotVisible(item.showDot)
    view.setOnClickListener { item.onClick(it) }
}
