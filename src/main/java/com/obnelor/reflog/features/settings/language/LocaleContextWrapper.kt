/*
 * Gives contexts a resource configuration in the language stored under "user_language", falling
 * back to the system locale when nothing is stored. The two wrap entry points differ only in which
 * SharedPreferencesSettings they read. Both end in applyLocale, which decides whether a new
 * configuration is needed and hands off to createLocaleContext.
 */
package com.obnelor.reflog.features.settings.language

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import app.ui.util.emptyAsNull
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.datetime.getSystemLocale
import com.obnelor.reflog.datetime.toLocale
import java.util.Locale

/**
 * Wraps contexts so that their resources use the language stored in the preferences.
 */
object LocaleContextWrapper {
    fun wrapWithContextPreferences(context: Context): Context {
        // Builds the settings from the passed context instead of using the shared instance.
        return wrapWithStoredLocale(context, SharedPreferencesSettings(context))
    }

    fun wrapWithSavedLocale(context: Context): Context {
        return wrapWithStoredLocale(context, SharedPreferencesSettings.getInstance())
    }

    private fun wrapWithStoredLocale(context: Context, sp: SharedPreferencesSettings): Context {
        val language = sp.getString("user_language", "").emptyAsNull()
        val preferredLocale = language?.toLocale() ?: context.getSystemLocale()

        return applyLocale(context, preferredLocale, false)
    }

    /**
     * If reset = true, the configuration of the context's resources is updated in place,
     * otherwise a new configuration context is returned.
     */
    fun applyLocale(context: Context, preferredLocale: Locale, reset: Boolean): Context {
        var locale = preferredLocale
        val systemLocale = context.getSystemLocale()
        val currentLocale = context.getLocale()

        // A language-only locale borrows the system country, so "de" on an en_US system becomes
        // de_US.
        if (locale.country.isNullOrEmpty()) {
            locale = Locale(locale.language, systemLocale.country)
        }

        // A new context is made only when the target differs from the context's current locale;
        // otherwise the input context comes back unchanged.
        if (locale == systemLocale) {
            if (currentLocale != systemLocale) {
                return createLocaleContext(context, systemLocale, reset)
            }
        } else {
            if (locale != currentLocale) {
                return createLocaleContext(context, locale, reset)
            }
        }
        return context
    }

    private fun createLocaleContext(context: Context, locale: Locale, reset: Boolean): Context {
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        if (Build.VERSION.SDK_INT >= 24) {
            val localeList = LocaleList(locale)
            // This also sets the process default locale list, not just this configuration.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
        } else {
            configuration.locale = locale
        }

        if (reset) {
            // Changes the existing resources in place, so every user of this context sees the new
            // locale.
            resources.updateConfiguration(configuration, resources.displayMetrics)
            return context
        }

        return context.createConfigurationContext(configuration)
    }

}
