package com.obnelor.reflog

import androidx.appcompat.app.AppCompatActivity

/**
 * The plain activity base: base.BaseActivity adds the router, theme and bottom bar on top of it,
 * and the stand-alone activities (widget setup, snooze, full-screen reminder, theme preview)
 * extend it directly.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The router calls this when back leaves its last screen.
     */
    open fun onRouteExitEvent() {
        finish()
    }
}
