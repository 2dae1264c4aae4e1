/*
 * Lets the user choose an app language from a chip list and saves the choice under
 * "user_language". showLanguagePicker builds the options sorted by language code with a
 * system-language entry first and preselects the stored language. It then passes the picked option
 * to localeFor, which updates the preference and turns the choice into a Locale for the callback.
 */
package com.obnelor.reflog.features.settings.language

import android.content.Context
import app.ui.util.emptyAsNull
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.insertAt
import com.obnelor.reflog.datetime.toLocale
import com.obnelor.reflog.widgets.picker.ChipPicker
import com.xiayihui.tools.R
import java.util.Locale

object LanguageSettings {
    fun showLanguagePicker(context: Context, onSelected: (Locale?) -> Unit) {
        var selected = SharedPreferencesSettings.getInstance().getString("user_language", "").emptyAsNull()

        val languages = Language.values()
                .toList()
                .sortedWith(LanguageComparator())
                .map {
                    // Option ids are the hash of the language code, so localeFor maps a picked id
                    // back by hashing each code again, and id 0 is kept for the system option.
                    ChipPicker.OptionItem(
                            id = it.code.hashCode(),
                            title = "${it.nativeName} (${it.englishName})"
                    )
                }
                .insertAt(
                        ChipPicker.OptionItem(
                                id = 0,
                                title = context.getString(R.string.system_language_option),
                                iconRes = R.drawable.ic_cellphone_black_24dp
                        ),
                        0
                )

        ChipPicker.showOptionListPicker(context,
                context.getString(R.string.generic_select_language),
                languages,
                selected?.hashCode() ?: 0) { option ->
            onSelected(localeFor(option))
        }

    }

    private fun localeFor(option: ChipPicker.OptionItem?): Locale? {
        if (option == null) {
            return null
        }

        val preferences = SharedPreferencesSettings.getInstance()
        // Choosing the system option clears the preference and returns null.
        if (option.id == 0) {
            preferences.removeKey("user_language")
            return null
        } else {
            val language = Language.values().find { it.code.hashCode() == option.id }
            if (language != null) {
                preferences.putString("user_language", language.code)
                return language.code.toLocale()
            }
        }

        // Reached when no language code hashes to the id, and the preference is left as it was.
        return null
    }

    class LanguageComparator: Comparator<Language> {
        override fun compare(first: Language, second: Language): Int {
            return compareValues(first.code, second.code)
        }
    }
}
