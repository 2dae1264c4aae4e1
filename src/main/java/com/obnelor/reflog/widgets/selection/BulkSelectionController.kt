/*
 * Switches a screen between its normal layout and a bulk-selection mode. In that mode the listed
 * views are hidden, the options container is shown and the toolbar shows the selection count with
 * a close button. updateSelection is the single entry point: it records the count and the mode,
 * and applies one-time toolbar changes only when the mode flips. Taps on the embedded
 * BulkActionBar's actions reach onAction only while at least one item is selected. Otherwise a
 * message appears and is hidden again after a delay.
 */
package com.obnelor.reflog.widgets.selection

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.UiText
import app.ui.util.animateVisibility
import app.ui.util.getChildren
import app.ui.util.literalText
import app.ui.util.resolveText
import app.ui.util.resourceText
import app.ui.util.show
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R

class BulkSelectionController(
    private val context: Context,
    root: View,
    private val bulkOptionsContainer: ViewGroup,
    private val viewsToHide: List<View>,
    private val toolbar: AppToolbar,
    private val resetToolbar: () -> Unit,
    private val onBackNav: () -> Unit,
    onSelectAll: () -> Unit,
    onAction: (SelectionAction) -> Unit
) {
    /**
     * Read by the action callback in init at tap time, so it reflects the last updateSelection
     * call.
     */
    private var selectedCount = 0
    private val messageView: TextView = bulkOptionsContainer.findViewById(R.id.bulk_message)

    private var active = false
    private val bulkActionBar: BulkActionBar

    private val handler = Handler()
    private val hideMessageRunnable = Runnable {
        messageView.animateVisibility(8)
    }

    private fun showMessage(msg: UiText) {
        // Any pending hide is cancelled first, so a repeated message is not cut short by an
        // earlier one's timer. The new hide is then posted 3000 ms later from the callback given
        // to animateVisibility.
        handler.removeCallbacks(hideMessageRunnable)
        messageView.text = context.resolveText(msg)
        messageView.animateVisibility(0) {
            handler.postDelayed(
                    hideMessageRunnable,
                    3000
            )
        }
    }

    fun updateSelection(selected: Int, active: Boolean) {
        this.selectedCount = selected
        // refresh is true only when the mode changes. Options, navigation icon and click handler
        // are replaced once per entry, while the title is updated on every call.
        val refresh = this.active != active
        this.active = active
        viewsToHide.forEach {
            it.show(!this.active)
        }
        bulkOptionsContainer.show(this.active)
        // force the children to re-layout when the container becomes active
        if (refresh && this.active) {
            bulkOptionsContainer.getChildren().forEach { it.requestLayout() }
        }
        if (active) {
            // For example, a count of 0 or less shows nothing_selected, 1 shows one_item_selected,
            // and 4 formats x_items_selected with 4.
            val title = if (selected <= 0) {
                resourceText(R.string.nothing_selected)
            } else if (selected == 1) {
                resourceText(id = R.string.one_item_selected)
            } else {
                literalText(context.getString(R.string.x_items_selected, selected))
            }

            toolbar.setTitle(title)
            toolbar.setTitleIcon(null)
            toolbar.setSubtitle(literalText(""))

            if (refresh) {
                toolbar.setOptions(listOf())
                toolbar.setNavigationIcon(R.drawable.ic_menu_close_theme_24dp)
                toolbar.setNavigationOnClick(onBackNav)
            }
        } else if (refresh) {
            // Leaving the mode hands the toolbar back to the caller's reset. A repeated inactive
            // call leaves the toolbar alone.
            resetToolbar()
        }
    }

    fun setActions(actions: List<SelectionAction>) {
        bulkActionBar.setActions(actions)
    }

    init {
        // This wrapper is the only route from the bar's action taps to onAction. Select-all goes
        // straight through ungated.
        bulkActionBar = BulkActionBar(context, bulkOptionsContainer, onSelectAll) {
            if (selectedCount <= 0) {
                showMessage(resourceText(R.string.bulk_selection_empty_message))
            } else {
                onAction(it)
            }
        }
    }
}
