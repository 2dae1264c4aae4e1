/*
 * Shows a chip picker with a fixed set of four note sort orders and passes the order the user
 * picks to a callback.
 */
package com.obnelor.reflog.features.note.unplanned.sort

import android.content.Context
import com.obnelor.reflog.features.note.unplanned.NoteSortOrder
import com.obnelor.reflog.features.note.unplanned.fromSortIndex
import com.obnelor.reflog.features.note.unplanned.toText
import com.obnelor.reflog.widgets.pickers.ChipPicker
import com.xiayihui.tools.R

object SortOptionPicker {

    fun show(context: Context, current: NoteSortOrder, onSelected: (NoteSortOrder) -> Unit) {

        // Only these four orders are offered, in this display order. The current order is marked
        // only through its code.
        val options = listOf(
                NoteSortOrder.CREATED_DESC,
                NoteSortOrder.CREATED_ASC,
                NoteSortOrder.PRIORITY_DESC,
                NoteSortOrder.ALPHABET_ASC
        ).map {
            // Each chip's id is the order's code and its label comes from toText. The codes must
            // differ for a picked chip to map back to a single order.
            ChipPicker.OptionItem(it.code, it.toText(context))
        }

        // Options are keyed by each order's code. The chosen item's code is turned back into an
        // order by fromSortIndex.
        ChipPicker.show(context,
                context.getString(R.string.list_sort_order_select_title),
                options,
                selectedId = current.code,
                onSelected = {
                    onSelected(fromSortIndex(it.id))
                })
    }
}
