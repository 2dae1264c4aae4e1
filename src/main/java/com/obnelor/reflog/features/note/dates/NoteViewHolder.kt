/*
 * Defines a base list row holder that inflates its layout, remembers the bound item and exposes
 * selection details keyed by the item's label. Subclasses call bindItem, which also shows or hides
 * an optional selection background. refresh and clear switch the row between a raised look and its
 * resting look, using elevation for card rows and background otherwise.
 */
package com.obnelor.reflog.features.note.dates

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.defaultRippleBackgroundForView
import app.ui.util.dpToPx
import app.ui.util.resolveAttrColor
import app.ui.util.show
import android.view.LayoutInflater
import com.obnelor.reflog.widgets.recycler.SelectionHandler
import com.obnelor.reflog.widgets.recycler.ValueSource
import com.xiayihui.tools.R
import androidx.recyclerview.selection.ItemDetailsLookup

abstract class NoteViewHolder(parent: ViewGroup, layoutId: Int): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)), SelectionHandler, Described, ValueSource {

    /**
     * Nullable because layouts without this view id simply get no selection highlight.
     */
    private val selectBackground: View? = itemView.findViewById(R.id.bg_select_view)
    private var item: ListItem? = null

    // Exposes this holder's position and label as its selection details
    private val selectionKeys = object : ItemDetailsLookup.ItemDetails<String>() {
        override fun getPosition(): Int = this@NoteViewHolder.bindingAdapterPosition

        override fun getSelectionKey(): String? = this@NoteViewHolder.getLabel()
    }

    /**
     * A null isSelected hides the highlight just like false.
     */
    open fun bindItem(item: ListItem, isSelected: Boolean?) {
        this.item = item
        selectBackground?.show(isSelected  == true)
    }

    override fun getLabel(): String? = item?.getLabel()

    override fun getValueItem(): ItemDetailsLookup.ItemDetails<String> = selectionKeys

    /**
     * Raised state: card rows go to 8 dp elevation, other rows get the theme background color.
     */
    override fun refresh() {
        with(itemView) {
            if (this is CardView) {
                setCardElevation(dpToPx(8).toFloat())
            } else {
                setBackgroundColor(resolveAttrColor(R.attr.appBackgroundColor))
            }
        }
    }

    /**
     * Resting state mirrors refresh: cards return to 4 dp, other rows to a ripple background.
     */
    override fun clear() {
        with(itemView) {
            if (this is CardView) {
                setCardElevation(dpToPx(4).toFloat())
            } else {
                background = defaultRippleBackgroundForView()
            }
        }
    }
}
