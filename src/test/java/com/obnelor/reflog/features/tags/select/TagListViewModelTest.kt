/*
 * Tests TagListViewModel against a test database seeded with "home" and "work". After loading with
 * "home" preselected and tapping "work", Done must publish both tags on the ResultBus key
 * "tags_selected" and emit a TransientOneShot. The database is opened before each test and closed
 * after it.
 */
package com.obnelor.reflog.features.tags.select

import android.os.Looper
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.closeTestDb
import com.obnelor.reflog.core.db.repository.insertTag
import com.obnelor.reflog.core.db.repository.openTestDb
import com.obnelor.reflog.core.db.repository.taskEntity
import com.obnelor.reflog.features.tags.detail.TagDetailEvent
import com.obnelor.reflog.features.tags.detail.TagDetailEvents
import com.obnelor.reflog.features.tags.detail.TagDetailViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class TagListViewModelTest {

    private lateinit var db: ReflogDb

    @Before
    fun setUp() {
        db = openTestDb()
        db.insertTag("home", "Home")
        db.insertTag("work", "Work")
    }

    @After
    fun tearDown() = closeTestDb(db)

    /**
     * Idles the main looper up to 200 times with 10 ms sleeps in between. If the condition never
     * holds it returns without failing, leaving the assertions that follow to fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun doneReturnsTheChosenTagsOnTagsSelected() {
        var result: Any? = null
        // The bus subscription is made before any action is dispatched, so the result cannot be
        // published unseen.
        ResultBus.shared.subscribe("tags_selected") { result = it }
        val vm = TagListViewModel(true)
        var closed = false
        // Any TransientOneShot sets the flag; the test takes it as the screen closing.
        vm.subscribe { if (it is TransientOneShot) closed = true }

        vm.dispatch(TagListAction.Loaded(listOf("home"), SelectionMode.SELECT))
        // The tag list is filled asynchronously, so tags are read only after the state reports it
        // has loaded.
        waitFor { vm.getLiveState().value?.isLoaded == true }
        val work = vm.getLiveState().value!!.tags.single { it.id == "work" }
        vm.dispatch(TagListAction.TagTapped(work))
        vm.dispatch(TagListAction.DoneClicked)

        // Ids are compared as a set, so the order of the published tags does not matter.
        assertEquals(setOf("home", "work"), (result as Set<*>).map { (it as MiniTag).id }.toSet())
        assertTrue(closed)
    }
}
