/*
 * Walks through calendar import from the calendars deep link. It checks the onboarding sheet, the
 * READ_CALENDAR permission request, and the import that follows the grant. The stub provider is
 * registered and seeded inside the test, then cleared in tearDown.
 */
package com.obnelor.reflog.features.calendar.sync

import android.Manifest
import android.content.pm.PackageManager
import android.provider.CalendarContract
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class CalendarSyncStartTest {

    @After
    fun tearDown() {
        DeviceCalendarStubProvider.clear()
    }

    @Test
    fun importScreenAsksForCalendarAccessThenImportsTheDeviceCalendars() {
        Robolectric.setupContentProvider(DeviceCalendarStubProvider::class.java, CalendarContract.AUTHORITY)
        DeviceCalendarStubProvider.addCalendar(DeviceCalendarStubProvider.Calendar(1, "me@work", "Work"))
        // Today at 10:00 local time in epoch milliseconds, and the event ends one hour later.
        val begin = LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000L
        DeviceCalendarStubProvider.addEvent(DeviceCalendarStubProvider.Event(instanceId = 1, eventId = 101, calendarId = 1,
            title = "standup", begin = begin, end = begin + 3_600_000L))

        val activity = startApp("taskito://calendars").get()
        // "Get started" opens the how-it-works sheet, which is found as the latest dialog.
        activity.clickText("Get started")
        // the how-it-works sheet's button goes on to the permission request
        waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.findText("Import calendar") }.performClick()

        // The request is read from the activity's shadow, with no system dialog shown.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CALENDAR), request.requestedPermissions.toList())

        // The permission is granted on the application first, then the result callback is invoked
        // by hand with the same request code and a granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // Waiting for the calendar name "Work" on screen means the import has run.
        waitFor { activity.window.decorView.findText("Work") }
        val stored = runBlocking {
            val repository = DbCalendarRepository.create()
            // A window of one day on each side of now contains the 10:00 event.
            repository.getEvents(repository.getAccounts(), ZonedDateTime.now().minusDays(1), ZonedDateTime.now().plusDays(1))
        }
        assertEquals(listOf("standup"), stored.map { it.title })
    }
}
