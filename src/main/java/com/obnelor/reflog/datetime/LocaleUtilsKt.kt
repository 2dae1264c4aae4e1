/*
 * Resolves locales for the app's configuration, for the whole system, or from a language_country
 * string.
 */
package com.obnelor.reflog.datetime

import android.content.Context
import android.content.res.Resources
import android.os.Build
import androidx.core.os.ConfigurationCompat
import java.util.Locale

fun Context.getLocale(): Locale {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val locales = resources.configuration.locales
        if (locales.isEmpty) {
            Locale.getDefault()
        } else {
            locales[0]
        }
    } else {
        resources.configuration.locale
    }
}

/**
 * Reads the system resources, so the configuration of this context is not consulted.
 */
fun Context.getSystemLocale(): Locale {
    return ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0] ?: Locale.getDefault()
}

/**
 * Splits on underscore: en_US gives Locale(en, US), en gives an empty country, and parts after the
 * second are ignored.
 */
fun String.toLocale(): Locale {
    val parts = this.split("_")
    val lang = parts[0]
    val country = parts.getOrNull(1)
    return Locale(lang, country ?: "")
}

@JvmName("getLocaleOf")
fun getLocale(context: Context): Locale = context.getLocale()
