package com.obnelor.reflog.widgets

import android.widget.EditText
import androidx.core.widget.NestedScrollView
import app.ui.util.dismissKeyboardOnScroll

/**
 * Hides the keyboard when the screen is scrolled, once the bound field holds some text (an empty
 * field is where typing starts, so scrolling there keeps the keyboard).
 */
class ScrollKeyboardDismiss(private val scrollView: NestedScrollView?) {

    private var attached = false

    fun bind(text: String?, editText: EditText) {
        if (attached || text.isNullOrBlank() || scrollView == null) return
        scrollView.dismissKeyboardOnScroll()
        attached = true
    }

    fun bindTo(text: String?, editText: EditText) = bind(text, editText)
}
