/*
 * Shows one note as a board item by handing binding to BoardDraftViewHolder, whose open, toggle
 * and tag actions are wrapped to call the shared BoardCallback. The bound note is kept so its id
 * can serve as the selection key reported through getValueItem. Long presses go to the callback.
 * liftCard and resetCard tilt the item and undo the tilt, while clear and refresh adjust its look
 * through card elevation, or through the background when the view is not a CardView.
 */
package com.obnelor.reflog.features.board

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.ColorUtils
import app.ui.util.defaultRippleBackgroundForView
import app.ui.util.dp2px
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.dates.Described
import com.obnelor.reflog.widgets.recycler.SelectionHandler
import com.obnelor.reflog.widgets.recycler.ValueSource
import com.xiayihui.tools.R
import androidx.recyclerview.selection.ItemDetailsLookup

class BoardViewHolder(itemView: View, private val callback: BoardCallback)
    : RecyclerView.ViewHolder(itemView), SelectionHandler, ValueSource, Described {


    private val binder = BoardDraftViewHolder(itemView, OpenDraftFunction(callback), ToggleStatusFunction(callback),
            OpenTagFunction(callback))

    private var currentNote: Note? = null

    init {
        itemView.setOnLongClickListener {
            // Returning true marks the long press as consumed, so no ordinary click follows it.
            callback.onItemLongPressed(this)
            true
        }
    }

    override fun getLabel(): String? {
        // This is null until bind has run, so an unbound holder has no selection key.
        return currentNote?.id
    }

    override fun getValueItem(): ItemDetailsLookup.ItemDetails<String> = itemDetails

    /**
     * One instance is reused, and the position is read when asked, so it follows the holder across
     * rebinds.
     */
    private val itemDetails = object : ItemDetailsLookup.ItemDetails<String>() {
        override fun getPosition(): Int {
            return bindingAdapterPosition
        }

        override fun getSelectionKey(): String? {
            return getLabel()
        }
    }

    fun bind(draft: Note, selected: Boolean?) {
        // The note is stored before delegating, so getLabel already returns the new id during
        // binding.
        currentNote = draft
        binder.bind(draft, selected)
    }

    fun liftCard() {
        // A CardView keeps its own background, and only other views get the secondary colour at
        // alpha 220.
        if (itemView !is CardView) {
            itemView.setBackgroundColor(ColorUtils.resolveColorWithAlpha(itemView.context, R.attr.backgroundSecondaryColor,
                    220))
        }
        // A tilt of 3 degrees, which resetCard sets back to 0.
        itemView.rotation = 3f
    }

    fun resetCard() {
        if (itemView !is CardView) {
            itemView.background = itemView.defaultRippleBackgroundForView()
        }
        itemView.rotation = 0f
    }

    override fun clear() {
        // The elevation is 4dp here and 8dp in refresh.
        if (itemView is CardView) {
            (itemView as CardView).setCardElevation(dp2px(itemView, 4))
        } else {
            itemView.background = itemView.defaultRippleBackgroundForView()
        }
    }

    override fun refresh() {
        if (itemView is CardView) {
            (itemView as CardView).setCardElevation(dp2px(itemView, 8))
        } else {
            itemView.setBackgroundColor(ColorUtils.resolveColor(itemView, R.attr.appBackgroundColor))
        }
    }
}
