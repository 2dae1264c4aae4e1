package app.router

import android.os.Bundle

/**
 * What a screen leaves in a HistoryBundle: the route path its creator is registered under, and the
 * values that creator reads back. A null value is left out, so the creator reads its default.
 */
class ScreenArgs(
    private val path: String,
    private val bundle: Bundle = Bundle(),
) {
    fun key(): String = path

    fun args(): Bundle = bundle

    fun putString(key: String, value: String?) {
        if (value != null) bundle.putString(key, value)
    }

    fun putInt(key: String, value: Int?) {
        if (value != null) bundle.putInt(key, value)
    }

    fun putLong(key: String, value: Long?) {
        if (value != null) bundle.putLong(key, value)
    }

    fun putBoolean(key: String, value: Boolean?) {
        if (value != null) bundle.putBoolean(key, value)
    }
}
