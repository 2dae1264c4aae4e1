/*
 * A TextWatcher that reports only the final, trimmed text after each change.
 */
package com.obnelor.reflog.datetime

import android.text.Editable
import android.text.TextWatcher

class TextChangeWatcher(private val onChanged: (String) -> Unit) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // A null Editable yields an empty string, and "  ab " is reported as "ab".
        val str = editable?.trim()?.toString() ?: ""
        onChanged(str)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
