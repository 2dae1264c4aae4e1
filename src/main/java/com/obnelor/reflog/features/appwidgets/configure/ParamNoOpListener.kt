/*
 * String callback that does nothing; handed to the configure screen's Router.
 */
package com.obnelor.reflog.features.appwidgets.configure

internal object ParamNoOpListener : (String) -> Unit {
    override fun invoke(p1: String) { }
}
