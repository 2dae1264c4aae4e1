/*
 * Drives the note editor end to end under Robolectric. Each test starts MainActivity through a
 * link, taps views and dialogs as a user would, then reads the stored note back through
 * DbNoteRepository. frames and listRow are top-level helpers that the unplanned list tests also
 * import; they advance the main looper so posted work and list layout happen before views are
 * searched. Dialog steps use ShadowDialog.getLatestDialog, so each tap must open its sheet before
 * the next lookup. Lookups pick notes by title and by a condition rather than taking the only
 * stored note, and close tears down the activity kept in app after each test.
 */
package com.obnelor.reflog.features.note

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.checklist.Checklist2
import com.obnelor.reflog.features.checklist.ChecklistItem2
import com.obnelor.reflog.features.checklist.ChecklistStore
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.features.note.dates.BulkAction
import com.obnelor.reflog.features.note.dates.BulkActionHandler
import com.obnelor.reflog.features.reminders.ParentType
import com.obnelor.reflog.features.reminders.SingleReminder2
import com.obnelor.reflog.features.tags.createTag
import com.obnelor.reflog.features.tags.detail.TagStore
import com.obnelor.reflog.features.tags.detail.toMiniTag
import com.obnelor.reflog.notifications.NotificationRepository
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.scheduledAlarm
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.trial.TrialPreferences
import com.xiayihui.tools.R
import com.obnelor.reflog.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import java.time.Duration

/** Lets the clock run half a second: lists lay out their rows and short delays (300 ms row ticks) pass. */
fun frames() {
    // Callers that must wait past delays longer than half a second call this again on each
    // attempt, as listRow does.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

/** The row of the list on top that shows the text (the list is looked up again each time: the screen on top may still change). */
fun MainActivity.listRow(text: String): View = waitFor {
    // Each attempt first advances the looper, so a list that has not laid out its rows yet can
    // catch up before its children are scanned.
    frames()
    // This is null while no fragment is on top or its view has no recyclerview, and the block then
    // yields null for this attempt.
    val list = topFragment()?.view?.findViewById<ViewGroup>(R.id.recyclerview)
    // Only attached children are scanned, which are the rows the list has laid out. The row with
    // the lowest child index that contains the text wins.
    list?.let { (0 until it.childCount).map { i -> it.getChildAt(i) }.firstOrNull { row -> row.findText(text) != null } }
}

/**
 * Each test owns at most one started MainActivity, whose controller is kept in app so that close
 * can tear it down whichever test ran.
 */
@RunWith(RobolectricTestRunner::class)
class NoteStartTest {

    /**
     * This stays null in tests that never start the app. It is set by also right after startApp,
     * so an assertion that fails later still leaves the controller for close.
     */
    private var app: ActivityController<MainActivity>? = null

    /** Closes the app, so its screens leave the shared result bus before the next test. */
    @After
    fun close() {
        // This runs the lifecycle in the order pause, stop, destroy. The ?. calls skip it all when
        // app is null.
        app?.pause()?.stop()?.destroy()
    }

    /** Opens the editor for a new task (or what the link creates), types title and dates it tomorrow (no date yet: the date opens the quick dates sheet). */
    private fun newTaskForTomorrow(title: String, link: String = "taskito://create_task"): Pair<MainActivity, View> {
        // The controller is recorded before get, so close can destroy it even if a later step
        // throws.
        val activity = startApp(link).also { app = it }.get()
        // requireView throws if the fragment has no view. The editor view is kept so that later
        // finds search inside it rather than the whole window.
        val editor = waitFor { activity.topFragment() as? NoteFragment }.requireView()
        editor.findViewById<EditText>(R.id.title).setText(title)
        editor.findViewById<View>(R.id.date).performClick()
        // The sheet is taken as the latest dialog, so no other dialog may open between the tap and
        // this line.
        val dates = ShadowDialog.getLatestDialog()
        dates.findViewById<View>(R.id.date_tomorrow).performClick()
        dates.findViewById<View>(R.id.done_cta).performClick()
        return activity to editor
    }

    @Test
    fun taskTypedIntoTheEditorIsSaved() {
        // The tag is saved before the app starts, so it exists in storage when the tag result
        // arrives on the bus.
        val home = TagStore().save(createTag("home", "", null))
        val (activity, editor) = newTaskForTomorrow("Buy food")

        // This opens the add-item sheet once. The same sheet stays open across both saves, so its
        // title field is overwritten and saved twice.
        activity.clickText(activity.getString(R.string.checklist_section_header_add_cta))
        val itemSheet = ShadowDialog.getLatestDialog()
        listOf("milk", "eggs").forEach {
            itemSheet.findViewById<EditText>(R.id.title).setText(it)
            itemSheet.findViewById<View>(R.id.save_cta).performClick()
        }
        // The sheet has to be dismissed because it stays open after save_cta. frames then lets the
        // checklist rows render.
        itemSheet.dismiss()
        frames()
        // Only the second item is awaited. The stored total of 2 asserted at the end covers both
        // items.
        waitFor { editor.findText("eggs") }

        // The tag screen (tags issue) answers on the shared bus as below.
        activity.clickText(activity.getString(R.string.add_tag))
        ResultBus.shared.post("tags_selected", AnalyticsParams.of(setOf(home.toMiniTag())))
        // Popping the tag screen puts the editor back on top, and frames lets the posted result
        // reach it.
        activity.router.popIfPossible()
        frames()

        // The test waits until the editor on top shows the tag, so the bus result has been applied
        // before saving.
        waitFor { (activity.topFragment() as? NoteFragment)?.view?.findText("home") }
        activity.clickText(activity.getString(R.string.note_save_cta))

        val notes = DbNoteRepository.create()
        // The checklist and tags are linked just after the note row is written.
        val note = waitFor { notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) }.firstOrNull { it.title == "Buy food" && it.checklist != null && it.tags.isNotEmpty() } }
        assertEquals(NoteType.TASK, note.type)
        // This is the quick dates choice from newTaskForTomorrow, today plus one day; a run on day
        // 10 of a month expects day 11.
        assertEquals(LocalDate.now().plusDays(1), note.timestamp?.date)
        // total counts the checklist items, milk and eggs.
        assertEquals(2, note.checklist?.total)
        assertEquals(listOf("home"), note.tags.map { it.name })
    }

    @Test
    fun noteSavedWithoutTitleOrTextIsDropped() {
        // The create_note link opens the editor for a LOG note, the same type that the reminder
        // test asserts for this link.
        val activity = startApp("taskito://create_note").also { app = it }.get()
        waitFor { activity.topFragment() as? NoteFragment }
        // Saving straight away leaves both the title and the text empty.
        activity.clickText(activity.getString(R.string.note_save_cta))

        // The editor closes (here the last screen: the app closes) and nothing is stored.
        waitFor { activity.takeIf { it.isFinishing || it.topFragment() !is NoteFragment } }
        val notes = DbNoteRepository.create()
        // Only LOG notes, the type this editor would have stored, are counted. An empty list means
        // no such note was written.
        assertEquals(emptyList<String>(), notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it)?.takeIf { n -> n.type == NoteType.LOG } })
    }

    @Test
    fun taskOpenedFromTheListIsDeletedThroughTheOptionsSheet() {
        val notes = DbNoteRepository.create()
        // runBlocking waits for the suspend insert, so the task exists before the list opens. The
        // returned note carries the id checked at the end.
        val task = runBlocking {
            notes.createOrUpdateNote(NoteViewModel.emptyNote(NoteType.TASK).copy(title = "Call the dentist"), emptySet(), emptySet())
        }
        val activity = startApp("taskito://unplanned_tasks").also { app = it }.get()
        // listRow waits until the unplanned list shows the row, and the tap opens the task in the
        // editor.
        activity.listRow("Call the dentist").performClick()
        // Matching the title makes sure the editor holds this task and not some other
        // NoteFragment.
        val editor = waitFor { (activity.topFragment() as? NoteFragment)?.view?.takeIf { it.findText("Call the dentist") != null } }

        // bar_option_1 opens the options sheet. option_delete_log then asks for confirmation in an
        // AlertDialog, and its positive button confirms.
        editor.findViewById<View>(R.id.bar_option_1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_delete_log).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The note still loads by id after deletion and is only flagged deleted.
        waitFor { notes.loadNoteById(task.id)?.takeIf { it.deleted } }
    }

    @Test
    fun checklistItemMarkedDoneInTheEditorIsStoredDone() {
        val activity = startApp("taskito://create_task").also { app = it }.get()
        val editor = waitFor { activity.topFragment() as? NoteFragment }.requireView()
        editor.findViewById<EditText>(R.id.title).setText("Pack")
        activity.clickText(activity.getString(R.string.checklist_section_header_add_cta))
        val itemSheet = ShadowDialog.getLatestDialog()
        itemSheet.findViewById<EditText>(R.id.title).setText("socks")
        itemSheet.findViewById<View>(R.id.save_cta).performClick()
        // The item sheet stays open after save, so it is dismissed before the item row is tapped.
        itemSheet.dismiss()
        frames()

        // Tapping the item opens its sheet.
        (waitFor { editor.findText("socks") }.parent as View).performClick()
        // option_done marks the item completed. frames lets the change reach the editor before
        // saving.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_done).performClick()
        frames()
        activity.clickText(activity.getString(R.string.note_save_cta))

        val notes = DbNoteRepository.create()
        val note = waitFor { notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) }.firstOrNull { it.title == "Pack" && it.checklist != null } }
        // completed counts done items, which is one of one here.
        assertEquals(1, note.checklist?.completed)
    }

    @Test
    fun reminderPickedFromTheSuggestionSheetIsStoredWithTheNoteAndSetsAnAlarm() {
        // The Robolectric shadow then reports that exact alarms may be scheduled, which lets the
        // alarm checked at the end be set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Putting the trial start at today means the trial is running, so the reminder sheet shows
        // the trial message that the next lookup depends on.
        TrialPreferences(RuntimeEnvironment.getApplication()).setStartDate(LocalDate.now())
        // The note made through the create_note link still gets tomorrow from the quick dates
        // sheet, and the suggestion's time is applied to that date.
        val (activity, _) = newTaskForTomorrow("Dentist note", "taskito://create_note")
        activity.clickText(activity.getString(R.string.note_add_reminder_cta))
        // During the trial the trial message sits above the suggestions; the first is 9:00.
        val trial = ShadowDialog.getLatestDialog().findViewById<FreeQuotaMessageComponent>(R.id.free_quota)
        (trial.parent as ViewGroup).getChildAt(1).performClick()
        frames()
        activity.clickText(activity.getString(R.string.note_save_cta))

        val notes = DbNoteRepository.create()
        val note = waitFor { notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) }.firstOrNull { it.title == "Dentist note" && it.reminders.isNotEmpty() } }
        assertEquals(NoteType.LOG, note.type)
        // The expected time is the note's date plus the suggestion's time: tomorrow at 9:00 local
        // time.
        assertEquals(LocalDate.now().plusDays(1).atTime(9, 0), note.reminders.single().timestamp.toLocalDateTime())
        // The alarm is looked up by the single_reminder_id extra matching the stored reminder's
        // id.
        waitFor { scheduledAlarm("single_reminder_id", note.reminders.single().id) }
    }

    @Test
    fun duplicatedTaskKeepsItsOwnChecklistAndReminderWhenTheOriginalIsDeleted() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // The one item's entryId points back to the list id. The list is stored before the note
        // that references it.
        val checklist = Checklist2(id = "suitcase-list").let { it.copy(items = listOf(ChecklistItem2(id = "suitcase-0", entryId = it.id, title = "socks", position = 0))) }
        ChecklistStore().save(checklist)
        val notes = DbNoteRepository.create()
        // The reminder is made for a task with no parent id yet; the note created below carries it
        // in reminders.
        val reminder = SingleReminder2.createNew(ZonedDateTime.now().plusDays(1), ParentType.TASK, null)
        val original = runBlocking {
            // ChecklistMetadata records the list id, one item and none completed, which matches
            // the stored checklist.
            notes.createOrUpdateNote(NoteViewModel.emptyNote(NoteType.TASK).copy(title = "Suitcase", checklist = ChecklistMetadata(checklist.id, 1, 0),
                    reminders = listOf(reminder)), emptySet(), emptySet())
        }
        val activity = startApp("taskito://unplanned_tasks").also { app = it }.get()
        activity.listRow("Suitcase").performClick()
        val editor = waitFor { (activity.topFragment() as? NoteFragment)?.view?.takeIf { it.findText("Suitcase") != null } }

        editor.findViewById<View>(R.id.bar_option_1).performClick()
        // The editor stays on the original after duplicating, so the delete that follows acts on
        // the original.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_duplicate_log).performClick()
        // The copy has the same title, so it is told apart by an id different from the original's.
        val copy = waitFor { notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) }.firstOrNull { it.title == "Suitcase" && it.id != original.id } }
        editor.findViewById<View>(R.id.bar_option_1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_delete_log).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { notes.loadNoteById(original.id)?.takeIf { it.deleted } }

        // The copy must still load after the original is deleted, which the !! enforces.
        val kept = notes.loadNoteById(copy.id)!!
        assertEquals(1, kept.checklist?.total)
        // A checklist id different from suitcase-list shows that the copy got its own list.
        assertNotEquals(checklist.id, kept.checklist?.id)
        // Epoch seconds compare the instant itself, whatever zone the loaded timestamp carries.
        assertEquals(reminder.timestamp.toEpochSecond(), kept.reminders.single().timestamp.toEpochSecond())
        // The copy's own reminder id has an alarm, so its alarm was scheduled separately from the
        // original's.
        assertNotNull(scheduledAlarm("single_reminder_id", kept.reminders.single().id))
    }

    @Test
    fun pinnedNoteDeletedElsewhereIsNotPinnedAgainWhenTheNotificationsAreResent() {
        val notes = DbNoteRepository.create()
        val note = runBlocking { notes.createOrUpdateNote(NoteViewModel.emptyNote(NoteType.LOG).copy(title = "Gate code"), emptySet(), emptySet()) }
        // With no link, startApp only brings the app up. Its controller is kept so close can tear
        // it down.
        app = startApp()
        // Pinning through the bulk handler records the note id under the note key of
        // NotificationRepository, which the next assertion checks.
        runBlocking { BulkActionHandler(notes, DbBoardRepository.create()).processAction(BulkAction.Pin(listOf(note))) }
        val pinned = NotificationRepository.getInstance()
        assertTrue(note.id in pinned.getIds("note"))

        // Deleted as a sync from another device deletes it, which leaves the pin stored.
        runBlocking { notes.deleteNote(note) }
        // The broadcast is addressed to this package only. After the boot handling, the test
        // expects the deleted note's id to leave the pin list.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(RuntimeEnvironment.getApplication().packageName))

        // takeIf yields null while the id is still pinned, so only its removal gives waitFor a
        // result.
        waitFor { (note.id !in pinned.getIds("note")).takeIf { it } }
    }
}
