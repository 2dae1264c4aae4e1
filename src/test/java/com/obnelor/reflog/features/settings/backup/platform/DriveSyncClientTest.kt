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
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        db = openTestDb()
        System.setProperty("reflog.drive.root_url", "http://drive.standin/")
        DriveSyncClient.transportFactory = { server }
        GoogleSignInService.deviceAccount = GoogleSignInService.Account("me@example.com", "token")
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
    fun backedUpNotesAndTagComeBackAfterTheDatabaseIsCleared() = runBlocking {
        assertTrue(DriveSyncClient(context).sync().success)
        assertEquals(3, server.files.size)

        closeTestDb(db)
        db = openTestDb()
        assertTrue(DriveSyncClient(context).sync().success)

        val note = DbNoteRepository.create().loadNote("n1")!!
        assertEquals("Milk", note.title)
        assertEquals(setOf("home"), note.tags.map { it.id }.toSet())
        assertEquals("Bread", DbNoteRepository.create().loadNote("n2")!!.title)
        assertEquals("Home", TagStore().find("home")!!.name)
    }

    @Test
    fun onlyAChangedNoteIsUploadedAgain() = runBlocking {
        DriveSyncClient(context).sync()
        server.uploads.clear()

        db.openHelper.writableDatabase.execSQL("UPDATE notes SET title = 'Oat milk', updated_at = updated_at + 100 WHERE id = 'n1'")
        DriveSyncClient(context).sync()

        assertEquals(listOf("n1"), server.uploads)
    }

    @Test
    fun withoutSignInTheScreenAsksToSignIn() = runBlocking {
        GoogleLoginProvider(context).signOut()
        val vm = GDriveSyncViewModel(GoogleLoginProvider(context), UserJourneyTracker.instance, SharedPreferencesSettings(context))
        vm.dispatch(GoogleDriveAction.InitAction)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(false, vm.getLiveState().value!!.loggedIn)
        assertEquals(BackupError.LOGIN, DriveSyncClient(context).sync().error)
    }
}
