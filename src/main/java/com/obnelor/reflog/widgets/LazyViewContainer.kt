package com.obnelor.reflog.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * A container that inflates its content only when asked. Asking again for the layout it already
 * holds reuses that view; another layout replaces it. The callback gets the content view each time.
 */
class LazyViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    @LayoutRes
    private var contentLayout: Int = 0

    fun inflate(@LayoutRes layout: Int, onContent: (View) -> Unit) {
        if (contentLayout != layout || childCount == 0) {
            removeAllViews()
            LayoutInflater.from(context).inflate(layout, this, true)
            contentLayout = layout
        }
        onContent(getChildAt(0))
    }

    fun setContent(@LayoutRes layout: Int, onContent: (View) -> Unit) = inflate(layout, onContent)

    fun <T : View> populate(@LayoutRes layout: Int, onContent: (T) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        inflate(layout) { onContent(it as T) }
    }

    fun clear() {
        removeAllViews()
        contentLayout = 0
    }
}
