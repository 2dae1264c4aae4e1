package app.ui.util

import android.os.Handler
import android.os.Looper

/**
 * Runs only the last of the actions handed in within the delay, once the delay has passed without
 * a newer one.
 */
class Debouncer(private val delayMillis: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun debounce(action: Runnable) {
        cancel()
        pending = action
        handler.postDelayed(action, delayMillis)
    }

    fun cancel() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }
}
