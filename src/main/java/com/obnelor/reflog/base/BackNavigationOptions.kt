/*
 * Gives a ResultScreen default answers to navigation and styling queries, each one open for a
 * screen to override. Some defaults chain: getEnabled returns isEnabled, and getPrimaryColor
 * returns getThemeColor, which returns getNavBarColor. Overriding isEnabled therefore also changes
 * getEnabled, unless getEnabled is overridden too.
 */
package com.obnelor.reflog.base

import android.content.Context
import app.router.ResultScreen
import app.router.ScreenFragment

/**
 * A screen with the options its subclasses may override; the defaults describe an ordinary
 * screen with back navigation shown.
 */
abstract class BackNavigationOptions<T : ScreenFragment> : ResultScreen<T>() {

    open fun hideBackNavigation(): Boolean = false

    open fun isEnabled(): Boolean = true

    open fun getEnabled(): Boolean = isEnabled()

    open fun getRoot(): Boolean = false

    open fun getTabIndex(): Int = 0

    open fun getOrder(): Int = 0

    open fun isHidden(): Boolean = false

    open fun isPersistent(): Boolean = false

    open fun isActive(): Boolean = true

    open fun isFixed(): Boolean = false

    open fun isVisible(): Boolean = true

    open fun isRetainable(): Boolean = false

    open fun shouldAddToBackStack(): Boolean = true

    open fun getContainerId(): Int = 0

    open fun getThemeColor(context: Context): Int = getNavBarColor(context)

    open fun getPrimaryColor(context: Context): Int = getThemeColor(context)
}
