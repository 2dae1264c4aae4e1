package com.obnelor.reflog.widgets

import android.text.Editable
import android.text.TextWatcher

/**
 * Hands each edit of the field to its debounce, so onChanged runs once typing pauses.
 */
class DebouncedTextWatcher(private val editText: DebouncedEditText) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        editText.scheduleChanged()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
