/*
 * Builds a bottom sheet from plain views each time show is called. The content is a padded
 * vertical column: a title, one bulleted row per node and an optional button. The column is
 * wrapped in a scroll view so that long lists stay reachable. Only the button runs ctaCallback. A
 * bullet row can close the sheet, but it never reports which row was tapped.
 */
package com.obnelor.reflog.widgets.bottomsheet

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import app.ui.util.DimensionUtils
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet with a title, a bulleted list and an optional call to action. The CTA runs
 * ctaCallback and closes the sheet; tapping a bullet closes it only when dismissOnItemClicked.
 */
class InfoBottomSheet(
    private val context: Context,
    private val dismissOnItemClicked: Boolean,
    private val ctaCallback: () -> Unit,
) {
    /**
     * Each call builds a new dialog; the instance keeps no reference to earlier ones.
     */
    fun show(title: String, nodes: List<String>, ctaTitle: String?): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        // 16dp is used as the outer padding, and half of it spaces the rows.
        val pad = DimensionUtils.dpToPx(context, 16)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        content.addView(TextView(context).apply {
            text = title
            textSize = 18f
        })
        for (node in nodes) {
            content.addView(TextView(context).apply {
                text = "\u2022 $node"
                setPadding(0, pad / 2, 0, 0)
                // The listener is set on every row. When dismissOnItemClicked is false, a tap does
                // nothing.
                setOnClickListener { if (dismissOnItemClicked) dialog.dismiss() }
            })
        }
        // A null ctaTitle leaves out the button, so ctaCallback cannot run.
        if (ctaTitle != null) {
            content.addView(Button(context).apply {
                text = ctaTitle
                setOnClickListener {
                    // The sheet is closed before the callback runs, so the callback can open
                    // another dialog on top of a closed sheet.
                    dialog.dismiss()
                    ctaCallback()
                }
            })
        }
        dialog.setContentView(NestedScrollView(context).apply { addView(content) })
        dialog.show()
        // The dialog is returned already showing, so the caller can dismiss it.
        return dialog
    }
}
