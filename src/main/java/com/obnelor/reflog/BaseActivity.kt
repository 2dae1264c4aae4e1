package com.obnelor.reflog

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.obnelor.reflog.features.settings.language.LocaleContextWrapper

/**
 * The plain activity base: base.BaseActivity adds the router, theme and bottom bar on top of it,
 * and the stand-alone activities (widget setup, snooze, full-screen reminder, theme preview)
 * extend it directly.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Each activity comes up in the language chosen in the settings ("user_language"), so the
     * restart after a language change shows the new one.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithSavedLocale(newBase))
    }

    /**
     * The router calls this when back leaves its last screen.
     */
    open fun onRouteExitEvent() {
        finish()
    }
}
