package com.obnelor.reflog.widgets.toolbar.helper

import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.widgets.toolbar.AppToolbar

/**
 * The fragment's app bar, set up from the fragment; null when its layout has none.
 */
fun setupToolbar(fragment: BaseFragment): AppToolbar? = AppToolbar.create(fragment)
