/*
 * Applies the theme's primary text color to a NumberPicker. From API 29 it uses the public setter,
 * and below that it sets private fields through reflection.
 */
package com.obnelor.reflog.widgets.pickers

import android.graphics.Paint
import android.os.Build
import android.widget.EditText
import android.widget.NumberPicker
import app.ui.util.getThemeColor
import com.xiayihui.tools.R

fun NumberPicker.setupTextColor() {
    val color = getThemeColor(R.attr.primaryTextColor)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        // Below API 29 the text color is set through the private NumberPicker fields.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is EditText) {
                try {
                    child.setTextColor(color)
                    invalidate()

                    // getDeclaredField looks only at the runtime class. Any failure here or below
                    // is swallowed by the catch, and the remaining steps for that child are
                    // skipped.
                    val selectorWheelPaintField = javaClass.getDeclaredField("mSelectorWheelPaint")
                    val originalAccessibility = selectorWheelPaintField.isAccessible
                    // Access is opened only for the read or write and restored right after it.
                    selectorWheelPaintField.isAccessible = true
                    (selectorWheelPaintField.get(this) as Paint).color = color
                    selectorWheelPaintField.isAccessible = originalAccessibility
                    invalidate()

                    val selectionDividerField = javaClass.getDeclaredField("mSelectionDivider")
                    val selectorDividerAccessibility = selectionDividerField.isAccessible
                    selectionDividerField.isAccessible = true
                    // Nulling the divider drawable removes the selection dividers instead of
                    // recoloring them.
                    selectionDividerField.set(this, null)
                    selectionDividerField.isAccessible = selectorDividerAccessibility
                    invalidate()
                } catch (e: Exception) {

                }
            }
        }
    } else {
        setTextColor(color)
    }
}
