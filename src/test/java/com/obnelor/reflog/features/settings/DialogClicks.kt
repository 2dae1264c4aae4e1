package com.obnelor.reflog.features.settings

import android.app.Dialog
import android.view.View
import android.widget.AbsListView
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.waitFor
import org.robolectric.shadows.ShadowDialog

/**
 * Clicks the text in the dialog on top: a row of a choice list as the list's item click, any other
 * view by its own click.
 */
fun clickInLatestDialog(text: String) {
    val dialog: Dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
    val view = waitFor { dialog.window!!.decorView.findText(text) }
    var row: View = view
    while (row.parent !is AbsListView && row.parent is View) row = row.parent as View
    val list = row.parent as? AbsListView
    if (list != null) {
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
    } else {
        view.performClick()
    }
    idle()
}

/** The settings entry with that text, scrolling the list down until it shows. */
fun RecyclerView.scrollToText(text: String): View = waitFor {
    findText(text) ?: null.also { scrollBy(0, height / 2) }
}
