package com.obnelor.reflog.widgets.toolbar

import com.obnelor.reflog.base.BaseFragment

/**
 * Sets up a screen's app bar from its fragment (title, options, back navigation); the fragment
 * itself reports the screen view when it resumes.
 */
object ScreenTracker {
    @JvmStatic
    fun track(fragment: BaseFragment): AppToolbar? = AppToolbar.create(fragment)
}
