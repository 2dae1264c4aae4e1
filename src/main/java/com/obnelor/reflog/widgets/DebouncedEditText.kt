/*
 * An EditText that reports edits to onChanged only after typing pauses, with a pending runnable
 * reposted on each change. attachWatcher and detachWatcher let the caller decide when edits are
 * listened to. Pending callbacks are dropped when the view leaves the window.
 */
package com.obnelor.reflog.widgets

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import app.ui.util.toEditable
import com.google.android.material.textfield.TextInputEditText

class DebouncedEditText : TextInputEditText {

    /**
     * The no-argument Handler uses the looper of the thread that builds the view, normally the
     * main thread.
     */
    private val handler = Handler()
    private val debounceRunnable = TextChangedRunnable(this)
    var onChanged: (String) -> Unit = {}

    private val textWatcher = DebouncedTextWatcher(this)

    fun attachWatcher() {
        addTextChangedListener(textWatcher)
    }

    fun detachWatcher() {
        removeTextChangedListener(textWatcher)
    }

    /**
     * Restarts the wait; onChanged gets the trimmed text 400 ms after the last edit.
     */
    internal fun scheduleChanged() {
        handler.removeCallbacks(debounceRunnable)
        handler.postDelayed(debounceRunnable, 400L)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
    }

    fun setQuery(query: String) {
        val q = when {
            // When the query matches the trimmed current text, the field is left alone, so text
            // "cat " with query "cat" keeps its cursor and fires no watcher.
            query == text.toString().trim() -> null
            else -> query
        }

        q?.let {
            setText(it.toEditable())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A null token removes every pending callback, so onChanged is not called after detach.
        handler.removeCallbacksAndMessages(null)
    }
}
