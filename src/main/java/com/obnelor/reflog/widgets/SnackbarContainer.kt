package com.obnelor.reflog.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar

/**
 * The layout snackbars of a screen are shown in (showSnackbar forwards to it), so views that
 * depend on it, like the FAB, can make room while one is showing.
 */
class SnackbarContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : CoordinatorLayout(context, attrs) {

    fun isShowing(): Boolean {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is Snackbar.SnackbarLayout && child.visibility == View.VISIBLE) return true
        }
        return false
    }
}
