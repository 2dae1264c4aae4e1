package app.router

import android.os.Bundle

/**
 * A list of screens, bottom first, carried in an intent extra ("bundled_history") as their
 * ScreenArgs. MainActivity rebuilds each screen from the route registered under its key.
 */
class HistoryBundle(bundle: Bundle? = null) {

    private val entries = ArrayList<ScreenArgs>()

    init {
        bundle?.getParcelableArrayList<Bundle>(KEY_SCREENS)?.forEach { entry ->
            entries.add(ScreenArgs(entry.getString(KEY_PATH, ""), entry.getBundle(KEY_ARGS) ?: Bundle()))
        }
    }

    fun add(screen: Screen<*>): HistoryBundle {
        entries.add(screen.createArgs())
        return this
    }

    fun screenArgs(): List<ScreenArgs> = entries.toList()

    fun toBundle(): Bundle {
        val list = ArrayList<Bundle>()
        for (args in entries) {
            list.add(Bundle().apply {
                putString(KEY_PATH, args.key())
                putBundle(KEY_ARGS, args.args())
            })
        }
        return Bundle().apply { putParcelableArrayList(KEY_SCREENS, list) }
    }

    companion object {
        private const val KEY_SCREENS = "screens"
        private const val KEY_PATH = "path"
        private const val KEY_ARGS = "args"
    }
}
