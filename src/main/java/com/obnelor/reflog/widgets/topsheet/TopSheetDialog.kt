package com.obnelor.reflog.widgets.topsheet

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog

/**
 * A dialog that sits at the top of the window across its full width, the counterpart of a bottom
 * sheet. A tap outside closes it.
 */
class TopSheetDialog(context: Context) : AppCompatDialog(context) {

    init {
        setCanceledOnTouchOutside(true)
    }

    override fun onStart() {
        super.onStart()
        window?.let {
            it.setGravity(Gravity.TOP)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context, @LayoutRes layout: Int): TopSheetDialog {
            val dialog = TopSheetDialog(context)
            dialog.setContentView(layout)
            return dialog
        }
    }
}

/** TopSheetDialog under the names some screens use. */
typealias TopSheet = TopSheetDialog

typealias TopSheetFactory = TopSheetDialog
