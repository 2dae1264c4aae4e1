/*
 * Builds bottom sheet dialogs and reaches into their content by view id. BottomSheetFactory
 * creates the dialog and sets its layout. BottomSheetViews and the AppCompatDialog extensions look
 * a view up by id afterwards, so they find views only after setContentView has run. A view missing
 * from the layout comes back null, and the call then does nothing.
 */
package com.obnelor.reflog.widgets

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import app.ui.util.show
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Bottom sheets with the given layout as content. A full-height sheet opens expanded and skips
 * the collapsed state. The sheet is not shown yet.
 */
object BottomSheetFactory {

    /**
     * Gives Java callers a static way to reach the object; the getter returns the object itself.
     */
    @JvmStatic
    val instance: BottomSheetFactory
        get() = this

    @JvmStatic
    @JvmOverloads
    fun create(context: Context, @LayoutRes layout: Int, fullHeight: Boolean = false): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(layout)
        // Opening expanded with skipCollapsed set means a drag down hides the sheet instead of
        // stopping at the peek height.
        if (fullHeight) {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true
        }
        return dialog
    }

    @JvmStatic
    fun createSheet(context: Context, @LayoutRes layout: Int, fullHeight: Boolean): BottomSheetDialog =
        create(context, layout, fullHeight)
}

/**
 * View helpers for a sheet's content; a missing view is skipped.
 */
object BottomSheetViews {
    @JvmStatic
    fun setOnClick(dialog: AppCompatDialog, @IdRes id: Int, onClick: (View) -> Unit) = dialog.setOnClick(id, onClick)

    @JvmStatic
    fun setClickListener(dialog: AppCompatDialog, @IdRes id: Int, onClick: (View) -> Unit) = dialog.setOnClick(id, onClick)

    @JvmStatic
    fun setVisible(dialog: AppCompatDialog, @IdRes id: Int, visible: Boolean) {
        dialog.findViewById<View>(id)?.show(visible)
    }

    @JvmStatic
    fun setText(dialog: AppCompatDialog, @IdRes id: Int, text: CharSequence?) = dialog.setText(id, text)
}

fun AppCompatDialog.setOnClick(@IdRes id: Int, onClick: (View) -> Unit) {
    findViewById<View>(id)?.setOnClickListener { onClick(it) }
}

/**
 * This is another name for setOnClick; like setOnClick, each call replaces the view's earlier
 * click listener.
 */
fun AppCompatDialog.setClickListener(@IdRes id: Int, onClick: (View) -> Unit) = setOnClick(id, onClick)

fun AppCompatDialog.setText(@IdRes id: Int, text: CharSequence?) {
    findViewById<TextView>(id)?.text = text
}
