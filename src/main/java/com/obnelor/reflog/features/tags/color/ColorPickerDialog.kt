/*
 * Shows the palette from TagColorBinder as a row of tinted swatches in an AlertDialog. Tapping a
 * swatch passes its colour string to onPicked and then dismisses the dialog.
 */
package com.obnelor.reflog.features.tags.color

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import app.ui.util.DimensionUtils
import com.xiayihui.tools.R

/**
 * A dialog with one swatch per palette colour; picking one hands it on and closes the dialog.
 */
class ColorPickerDialog(private val context: Context, private val onPicked: (String) -> Unit) {

    fun show() {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.isBaselineAligned = false
        // The dialog is built before the swatches so that each click listener can capture it and
        // dismiss it after handing on the colour.
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.color_picker_title)
            .setView(row)
            .create()
        for (color in TagColorBinder.colors()) {
            val swatch = ImageView(context)
            swatch.setImageResource(R.drawable.color_swatch)
            TagColorBinder.bindColor(swatch, color)
            swatch.contentDescription = color
            swatch.setOnClickListener {
                onPicked(color)
                dialog.dismiss()
            }
            // Each swatch is a fixed square of 32 dp, converted to pixels for this context.
            val size = DimensionUtils.dpToPx(context, 32)
            row.addView(swatch, LinearLayout.LayoutParams(size, size))
        }
        dialog.show()
    }
}
