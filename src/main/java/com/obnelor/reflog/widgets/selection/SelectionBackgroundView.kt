/*
 * A plain view whose background is chosen once, at construction. In landscape it uses
 * colorSecondary with alpha 64, and otherwise the backgroundSecondaryColor theme attribute.
 */
package com.obnelor.reflog.widgets.selection

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.ui.util.applyBackgroundAttr
import app.ui.util.attrColorWithAlpha
import app.ui.util.isViewLandscape
import com.xiayihui.tools.R

class SelectionBackgroundView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    init {
        // Orientation is checked only here, so the view keeps the background chosen when it was
        // built.
        if (isViewLandscape(this)) {
            setBackgroundColor(attrColorWithAlpha(this, R.attr.colorSecondary, 64))
        } else {
            applyBackgroundAttr(this, R.attr.backgroundSecondaryColor)
        }
    }
}
