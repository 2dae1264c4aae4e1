/*
 * Checks that the app's preference classes share one store: values written through both
 * AppPreferences classes are read back through SharedPreferencesStore and
 * SharedPreferencesSettings, and a cleared default reminder reads as null.
 */
package com.obnelor.reflog.settings

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.obnelor.reflog.data.prefs.SharedPreferencesStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPreferencesSettingsTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun valueWrittenUnderOneNameIsReadUnderTheOther() {
        AppPreferences(context).setWidgetDateRange(3, 1, 5)
        // Fully qualified because the unqualified AppPreferences above resolves to the class in
        // this package.
        com.obnelor.reflog.core.prefs.AppPreferences(context).setCalendarSyncEnabled(true)

        val store: PreferencesStore = SharedPreferencesStore(context)

        assertEquals(1 to 5, store.getWidgetDateRange(3))
        assertEquals(true, SharedPreferencesSettings(context).isCalendarSyncEnabled())
    }

    @Test
    fun clearedDefaultReminderReadsAsNoneNotAsTheDefault() {
        val settings = SharedPreferencesSettings(context)
        val default = settings.getDefaultReminder()

        settings.setTaskDefaultReminder(null)

        // The default must be non-empty first, or a null afterwards would not show that clearing
        // took effect.
        assertTrue(!default.isNullOrEmpty())
        assertNull(settings.getDefaultReminder())
    }
}
