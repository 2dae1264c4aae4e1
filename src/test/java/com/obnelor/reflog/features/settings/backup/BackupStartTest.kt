/*
 * Tests the cloud backup screen, with `DriveSyncClient.transportFactory` returning the test's
 * `server`, whose `files` and `uploads` the tests inspect. `setUp` clears the database, signs out
 * and seeds one tag and two notes, one of them tagged. Most tests call `openBackup` and then
 * `signInAndSync`. That helper confirms the dialog and checks that the screen started
 * GoogleDriveSyncService. It then runs the service by hand and waits until the server holds the
 * expected file count. Restore is checked by syncing again into a cleared database; the periodic
 * upload runs through WorkManager's test driver.
 */
package com.obnelor.reflog.features.settings.backup

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.backup.DriveServerStandIn
import com.obnelor.reflog.core.db.DatabaseProvider
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.insertTag
import com.obnelor.reflog.core.db.repository.taskEntity
import com.obnelor.reflog.features.settings.backup.platform.CloudBackupScreen
import com.obnelor.reflog.features.settings.backup.platform.DriveSyncClient
import com.obnelor.reflog.features.settings.backup.platform.GoogleLoginProvider
import com.obnelor.reflog.features.settings.backup.service.GoogleDriveSyncService
import com.obnelor.reflog.features.tags.detail.TagStore
import com.obnelor.reflog.signin.GoogleSignInService
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class BackupStartTest {

    /**
     * One instance lives for the whole test and is handed to every client through the transport
     * factory, so files from the first sync are still there for the restore.
     */
    private val server = DriveServerStandIn()
    private val notes = DbNoteRepository.create()

    @Before
    fun setUp() {
        // The root URL property and the transport are set in every test before any screen is
        // opened.
        System.setProperty("reflog.drive.root_url", "http://drive.standin/")
        DriveSyncClient.transportFactory = { server }
        // Clearing the tables and signing out give each test no earlier data or session, whatever
        // order the tests run in.
        DatabaseProvider.getDatabase().clearAllTables()
        GoogleLoginProvider(RuntimeEnvironment.getApplication()).signOut()
        DatabaseProvider.getDatabase().insertTag("home", "Home")
        val now = ZonedDateTime.now()
        // n1 is linked to the "home" tag and n2 to none; the restore test relies on this to check
        // that the tag link comes back.
        notes.saveNote(taskEntity("n1", now).copy(title = "Milk"), listOf("home"), emptyList(), null, null)
        notes.saveNote(taskEntity("n2", now).copy(title = "Bread"), null, emptyList(), null, null)
    }

    /** Settings, then its backup item (SettingsFragment.openBackup pushes CloudBackupScreen). */
    private fun openBackup(): MainActivity {
        val activity = startApp("taskito://settings").get()
        activity.router.navigateTo(CloudBackupScreen())
        idle()
        return activity
    }

    private fun clickPositive() {
        (waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Signs in, confirms, and runs the sync service the screen starts. */
    private fun signInAndSync(activity: MainActivity, expectedFiles: Int) {
        activity.clickText("Sign in with Google")
        clickPositive()
        val intent = waitFor { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
        assertEquals(GoogleDriveSyncService::class.java.name, intent.component!!.className)
        // The screen only starts the service; the test builds it from the captured intent and
        // calls onStartCommand itself.
        Robolectric.buildService(GoogleDriveSyncService::class.java, intent).create().startCommand(0, 1)
        // Polled rather than checked once, since the upload may finish after startCommand returns;
        // both tests pass 3.
        waitFor { server.files.size.takeIf { it == expectedFiles } }
    }

    @Test
    fun twoNotesAndATagBackedUpComeBackAfterTheDatabaseIsCleared() {
        GoogleSignInService.deviceAccount = GoogleSignInService.Account("me@example.com", "token")
        val activity = openBackup()
        signInAndSync(activity, 3)

        activity.clickText("Sign out")
        clickPositive()
        DatabaseProvider.getDatabase().clearAllTables()
        // Confirms that the wipe took effect before a restore is tried.
        assertNull(notes.loadNoteById("n1"))

        signInAndSync(activity, 3)
        waitFor { notes.loadNoteById("n2") }
        // n1 is awaited until its tags are non-empty, so the assertions below see the restored tag
        // link as well as the note row.
        val milk = waitFor { notes.loadNoteById("n1")?.takeIf { it.tags.isNotEmpty() } }
        assertEquals("Milk", milk.title)
        assertEquals(listOf("home"), milk.tags.map { it.id })
        assertEquals("Home", TagStore().find("home")!!.name)
    }

    @Test
    fun theWorkerUploadsAChangedNoteAgainAndNotAnUnchangedOne() {
        GoogleSignInService.deviceAccount = GoogleSignInService.Account("me@example.com", "token")
        val activity = openBackup()
        signInAndSync(activity, 3)
        server.uploads.clear()

        // Raw SQL changes only n1, and moves its updated_at forward by 100 (t becomes t + 100), so
        // n1 looks changed while n2 keeps its timestamp.
        DatabaseProvider.getDatabase().openHelper.writableDatabase.execSQL("UPDATE notes SET title = 'Oat milk', updated_at = updated_at + 100 WHERE id = 'n1'")
        val context = RuntimeEnvironment.getApplication()
        // `single()` fails unless exactly one work item carries the "backup" tag after sign-in.
        val work = WorkManager.getInstance(context).getWorkInfosByTag("backup").get().single()
        // Marking the constraints and the initial delay as met makes the test driver run the work
        // now, without waiting for its conditions or its delay.
        WorkManagerTestInitHelper.getTestDriver(context)!!.run {
            setAllConstraintsMet(work.id)
            setInitialDelayMet(work.id)
        }

        // `toList` copies the uploads, so the check works on a snapshot; the wait ends at the
        // first upload after the clear.
        waitFor { server.uploads.toList().takeIf { it.isNotEmpty() } }
        // The list was cleared after the first sync, so only this worker run's uploads are in it,
        // and n2 must not be among them.
        assertEquals(listOf("n1"), server.uploads)
    }

    @Test
    fun withoutSignInTheScreenAsksToSignIn() {
        // With no device account, sign-in cannot complete, and the screen must stay on its sign-in
        // prompt.
        GoogleSignInService.deviceAccount = null
        val activity = openBackup()
        activity.clickText("Sign in with Google")

        val screen = activity.topFragment()!!.requireView()
        waitFor { screen.findText("Sign in to back up your data to Google Drive.") }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.signin_cta).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.sync_cta).visibility)
    }
}
