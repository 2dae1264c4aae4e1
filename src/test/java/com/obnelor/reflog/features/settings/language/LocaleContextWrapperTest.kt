package com.obnelor.reflog.features.settings.language

import com.obnelor.reflog.settings.SharedPreferencesSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class LocaleContextWrapperTest {

    @Test
    fun germanGivesTheGermanLocaleAndGermanDates() {
        val app = RuntimeEnvironment.getApplication()
        SharedPreferencesSettings(app).putString("user_language", "de")

        val wrapped = LocaleContextWrapper.wrapWithContextPreferences(app)
        val locale = wrapped.resources.configuration.locales[0]

        assertEquals("de", locale.language)
        assertEquals("Dezember", DateTimeFormatter.ofPattern("MMMM", locale).format(LocalDate.of(2024, 12, 1)))
    }
}
