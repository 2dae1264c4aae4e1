/*
 * Extensions on a material TextInputLayout that show a UiText as its error and clear that error on
 * edits.
 */
package com.obnelor.reflog.datetime

import app.ui.util.UiText
import app.ui.util.textToString
import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.setErrorText(text: UiText) {
    this.error = text.textToString(context)
}

fun TextInputLayout.removeErrorOnChange() {
    // With no editText, no listener is added.
    this.editText?.addTextChangedListener(TextChangeWatcher {
        this.error = null
    })
}
