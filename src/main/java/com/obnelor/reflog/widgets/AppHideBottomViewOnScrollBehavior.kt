/*
 * A HideBottomViewOnScrollBehavior whose reaction to nested scrolls is gated by the enabled flag.
 * update slides the child back into view.
 */
package com.obnelor.reflog.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior

class AppHideBottomViewOnScrollBehavior<V: View> : HideBottomViewOnScrollBehavior<V> {

    /**
     * Checked at the start of every nested scroll, and starts as true.
     */
    private var enabled: Boolean = true

    constructor(): super()

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        if (enabled) {
            return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
        }
        // Declining the nested scroll means the coordinator sends this behavior no further scroll
        // events for that gesture, so the view neither hides nor shows.
        return false
    }

    /**
     * Shows the view again after its height changed, so hiding starts from its new height.
     */
    @Suppress("UNCHECKED_CAST")
    fun update(child: View) {
        slideUp(child as V)
    }
}
