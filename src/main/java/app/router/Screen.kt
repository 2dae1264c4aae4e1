/*
 * Base for a navigation destination that lazily creates and caches its fragment, holds its Router
 * while shown and forwards navigation actions to it. Router calls setRouter when committing and
 * detachRouter when removing, and without a router the actions do nothing.
 */
package app.router

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import app.ui.util.colorAttr
import androidx.transition.Slide
import androidx.transition.Transition

abstract class Screen<T : ScreenFragment> : Parcelable {

    /**
     * Not written to the parcel; restoreFragment refills it from the FragmentManager.
     */
    private var cachedFragment: T? = null

    @get:JvmName("routerValue")
    var router: Router? = null
        private set

    open fun createArgs(): ScreenArgs = ScreenArgs("", Bundle())

    abstract fun createFragment(): T

    /**
     * Two instances of one class share this key for fragment tags, saved states and navigateTo's
     * duplicate check.
     */
    open fun key() = this::class.java.name

    private fun getOrCreateFragment(): T =
        createFragment().also { cachedFragment = it }

    fun peekFragment(): T? {
        return cachedFragment
    }

    fun getFragment(): T {
        return cachedFragment ?: getOrCreateFragment()
    }

    /**
     * Reads the fragment saved under key(); on IllegalStateException the cache stays null and
     * getFragment creates a fresh one.
     */
    fun restoreFragment(manager: FragmentManager, bundle: Bundle) {
        cachedFragment =
            try {
                @Suppress("UNCHECKED_CAST")
                manager.getFragment(bundle, key()) as T?
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                null
            }

        cachedFragment?.setScreen(this)
    }

    fun setRouter(router: Router) {
        this.router = router
    }

    fun detachRouter() {
        router = null
    }

    fun getRouter(): Router? {
        return router
    }

    // actions
    fun goBack() {
        router?.navigateBack()
    }

    fun pushTo(path: Screen<*>) {
        router?.navigateTo(path)
    }

    fun navigateTo(path: Screen<*>) = pushTo(path)

    fun replaceWith(path: Screen<*>, destructive: Boolean = true, restoreAnimation: Boolean = false) {
        router?.replaceTop(path, destructive, restoreAnimation)
    }

    // views

    open fun getEnterAnimation(): Transition = Slide(80)

    @StringRes
    open fun getTitleRes(): Int? = null

    open val isNavBarVisible get() = false

    @ColorInt
    open fun getNavBarColor(context: Context): Int {
        return context.colorAttr(android.R.attr.navigationBarColor)
    }

    open fun getSoftInputMode(): Int = android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE



    // parcelable

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // do nothing
    }
}
