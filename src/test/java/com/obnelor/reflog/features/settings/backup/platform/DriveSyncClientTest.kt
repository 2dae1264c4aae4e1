/*
 * Checks `DriveSyncClient.sync` outside the UI. `setUp` opens a test database and points the
 * client at the test's server through the root-URL property and the transport factory. It also
 * signs in with a device account and seeds a tag and two notes; `tearDown` closes the database.
 * The one test signs out again and expects `sync` to report a LOGIN error.
 */
package com.obnelor.reflog.features.settings.backup.platform

import androidx.fragment.app.Fragment
import com.obnelor.reflog.backup.DriveServerStandIn
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.closeTestDb
import com.obnelor.reflog.core.db.repository.insertTag
import com.obnelor.reflog.core.db.repository.openTestDb
import com.obnelor.reflog.core.db.repository.taskEntity
import com.obnelor.reflog.features.tags.detail.TagStore
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.signin.GoogleSignInService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class DriveSyncClientTest {

    private lateinit var db: ReflogDb
    private val server = DriveServerStandIn()
    /**
     * A getter, so each use asks Robolectric for the current application rather than keeping one
     * from construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        db = openTestDb()
        System.setProperty("reflog.drive.root_url", "http://drive.standin/")
        DriveSyncClient.transportFactory = { server }
        GoogleSignInService.deviceAccount = GoogleSignInService.Account("me@example.com", "token")
        // Sign-in in `setUp` means tests start signed in; the test below undoes it to reach the
        // login error path.
        GoogleLoginProvider(context).signIn(Fragment())

        db.insertTag("home", "Home")
        val notes = DbNoteRepository.create()
        val now = ZonedDateTime.now()
        notes.saveNote(taskEntity("n1", now).copy(title = "Milk"), listOf("home"), emptyList(), null, null)
        notes.saveNote(taskEntity("n2", now).copy(title = "Bread"), null, emptyList(), null, null)
    }

    @After
    fun tearDown() = closeTestDb(db)

    @Test
    fun withoutSignInTheSyncReportsALoginError() = runBlocking {
        GoogleLoginProvider(context).signOut()
        // `sync` is a suspend call run inside the test's `runBlocking`; only the `error` of its
        // result is checked.
        assertEquals(BackupError.LOGIN, DriveSyncClient(context).sync().error)
    }
}
