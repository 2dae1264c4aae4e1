/*
 * A label whose text and compound-drawable tint switch between the theme's error color and the
 * colors it had when it was built. The normal colors are captured once at construction, and
 * setWarn swaps between them and the error color. Because of that, colors set after construction
 * are lost when warn is cleared.
 */
package com.obnelor.reflog.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.ui.util.ColorUtils
import com.xiayihui.tools.R

/**
 * A label that turns to the theme's error color, text and icon, while in warn state, and back to
 * its own colors otherwise.
 */
class WarnStateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Captured after the superclass has applied the XML attributes, so this holds the colors from
     * the layout or style.
     */
    private val normalColors: ColorStateList = textColors
    private val normalTint: ColorStateList? = TextViewCompat.getCompoundDrawableTintList(this)
    private var warn = false

    fun setWarn(warn: Boolean) {
        // Repeating the same state is a no-op, so the theme color is not resolved again.
        if (this.warn == warn) return
        this.warn = warn
        if (warn) {
            // The color is resolved on every switch into warn rather than cached.
            val error = ColorStateList.valueOf(ColorUtils.resolveAttrColor(context, R.attr.colorError))
            setTextColor(error)
            TextViewCompat.setCompoundDrawableTintList(this, error)
        } else {
            setTextColor(normalColors)
            TextViewCompat.setCompoundDrawableTintList(this, normalTint)
        }
    }

    fun isWarn(): Boolean = warn
}
