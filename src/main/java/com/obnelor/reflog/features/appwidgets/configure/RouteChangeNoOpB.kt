/*
 * Screen callback that does nothing; passed to the configure activity's Router.
 */
package com.obnelor.reflog.features.appwidgets.configure

import app.router.Screen
import app.router.ScreenFragment

internal object RouteChangeNoOpB : (Screen<out ScreenFragment>) -> Unit {
    override fun invoke(p1: Screen<out ScreenFragment>) { }
}
