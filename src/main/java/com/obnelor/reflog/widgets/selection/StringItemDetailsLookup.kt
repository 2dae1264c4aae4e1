/*
 * Supplies string-keyed selection details by asking a row's view holder for its value item when
 * the holder is a ValueSource.
 */
package com.obnelor.reflog.widgets.selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.widgets.recycler.ValueSource

class StringItemDetailsLookup(recyclerView: RecyclerView): RecyclerItemDetailsLookup<String>(recyclerView) {
    override fun getItemDetails(event: MotionEvent, holder: RecyclerView.ViewHolder): ItemDetailsLookup.ItemDetails<String>? {
        // Holders that aren't a ValueSource yield null, so their rows give no details.
        return (holder as? ValueSource)?.getValueItem()
    }

    override fun getNoViewItemDetails(): ItemDetailsLookup.ItemDetails<String>?{
        // Touches off any row get the shared no-match details rather than null.
        return SelectionConstants.getNoMatch()
    }

}
