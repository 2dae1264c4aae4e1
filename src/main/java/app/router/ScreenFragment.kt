package app.router

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * A fragment shown by the Router for one Screen. The router asks canGoBack on a back press (false
 * means the fragment consumed it) and canLeave before switching to another root.
 */
abstract class ScreenFragment : Fragment() {

    var currentScreen: Screen<*>? = null
        private set

    fun setScreen(screen: Screen<*>) {
        currentScreen = screen
    }

    fun getScreen(): Screen<*>? = currentScreen

    fun screen(): Screen<*>? = currentScreen

    fun getPath(): Screen<*>? = currentScreen

    fun navigator(): Screen<*>? = currentScreen

    fun currentScreen(): Screen<*>? = currentScreen

    val screen: Screen<*>?
        @JvmName("screenValue") get() = currentScreen

    /**
     * The screen this fragment shows, under the name the screens' callers use for it.
     */
    @get:JvmName("routerValue")
    val router: Screen<*>?
        get() = currentScreen

    fun getRouter(): Screen<*>? = currentScreen

    fun router(): Screen<*>? = currentScreen

    /**
     * Back pops this screen only when true. An override may handle back itself and return false.
     */
    open fun isPopEnabled(): Boolean = true

    /**
     * False keeps the user on this screen when another root is chosen.
     */
    open fun isBackNavigable(): Boolean = true

    fun canGoBack(): Boolean = isPopEnabled()

    fun canLeave(): Boolean = isBackNavigable()

    open fun getTitle(context: Context): String? =
        currentScreen?.getTitleRes()?.let { context.getString(it) }

    open fun getSubtitle(context: Context): String? = null

    open fun title(context: Context): String = getTitle(context) ?: ""
}
