/*
 * Turns a touch into selection details only while enabled, by finding the row under the touch
 * point and handing its view holder to the subclass. Touches that hit no row go to
 * getNoViewItemDetails, and a disabled lookup always returns null.
 */
package com.obnelor.reflog.widgets.selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerItemDetailsLookup<T>(private val recyclerView: RecyclerView): ItemDetailsLookup<T>() {
    /**
     * Starts false. BulkSelectionHelper switches it as the selection becomes empty or non-empty.
     */
    private var enabled: Boolean = false

    override fun getItemDetails(e: MotionEvent): ItemDetailsLookup.ItemDetails<T>? {
        if (!enabled) {
            return null
        }

        val view = recyclerView.findChildViewUnder(e.x, e.y)
        if (view != null) {
            val holder = recyclerView.getChildViewHolder(view)
            // A row whose holder comes back null gives no details at all, not the no-view details.
            return if (holder != null) {
                getItemDetails(e, holder)
            } else {
                null
            }
        }

        // Reached only when no child view lies under the touch point.
        return getNoViewItemDetails()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    abstract fun getItemDetails(event: MotionEvent, holder: RecyclerView.ViewHolder): ItemDetailsLookup.ItemDetails<T>?

    abstract fun getNoViewItemDetails(): ItemDetailsLookup.ItemDetails<T>?
}
