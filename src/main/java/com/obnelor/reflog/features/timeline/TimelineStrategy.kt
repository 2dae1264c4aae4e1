/*
 * Supplies the timeline with its settings, loads everything shown in a range of days, and writes
 * task status and checklist rows. The settings object and the repositories are created lazily on
 * first use and then kept for the life of the instance, and calendarEvents is built over that same
 * noteRepository. load reads calendar events and card counts outside withIo, then runs every
 * database query inside withIo and packs the results into one TimelineData. The checklist writes
 * fetch the checklist from the repository again before changing it, so they act on the stored rows
 * and not on the values a TimelineItem carries.
 */
package com.obnelor.reflog.features.timeline

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.repository.ChecklistDaoProvider
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.NoteQuery
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.checklist.ChecklistItem2
import com.obnelor.reflog.features.checklist.ChecklistStore
import com.obnelor.reflog.features.checklist.actions.ChecklistSaver
import com.obnelor.reflog.features.checklist.toModel
import com.obnelor.reflog.features.timeline.data.ChecklistEntry
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.reminders.toReminderModel
import com.obnelor.reflog.features.timeline.agenda.TimelineData
import com.obnelor.reflog.features.timeline.configuration.TimelineConfig
import com.obnelor.reflog.features.timeline.data.CalendarEventsRepository
import com.obnelor.reflog.features.timeline.data.toEntryMap
import com.obnelor.reflog.settings.SharedPreferencesSettings
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Where the timeline gets its data and settings from, and how it changes tasks and checklist
 * rows.
 */
open class TimelineStrategy {

    private val preferences by lazy { SharedPreferencesSettings.getInstance() }
    private val noteRepository by lazy { DbNoteRepository.create() }
    private val checklistRepository by lazy { ChecklistDaoProvider.create() }
    private val reminderRepository by lazy { DbReminderRepository.create() }
    private val repeatingTaskRepository by lazy { DbRepeatingTaskRepository.create() }
    /**
     * Built over the lazily created noteRepository, so the first call to clearCaches or load
     * creates both.
     */
    private val calendarEvents by lazy { CalendarEventsRepository(noteRepository) }

    /**
     * TimelineViewModel calls this before a Reload, so the next load reads calendar events afresh.
     */
    open fun clearCaches() = calendarEvents.clearCaches()

    open fun getConfig(): TimelineConfig = preferences.getTimelineConfig()

    open fun isMoveCompletedChecklistToBottom(): Boolean = preferences.isMoveCompletedChecklistItemsToBottom()

    open fun setDayMode(enabled: Boolean) {
        preferences.setTlDayMore(enabled)
    }

    open fun setShowCompletedTasks(show: Boolean) {
        // Reads the stored config and saves it back with only showCompletedTasks changed, so every
        // other flag keeps its stored value.
        preferences.saveTimelineConfigDefault(getConfig().copy(showCompletedTasks = show))
    }

    /**
     * Everything shown from the start of start to the end of end.
     */
    internal open suspend fun load(start: LocalDate, end: LocalDate, config: TimelineConfig): TimelineData {
        // showEvents, showReminders and showRepeatingTasks are ints: any non-zero value turns the
        // source on, and 0 leaves it empty without querying.
        val events = if (config.showEvents != 0) calendarEvents.loadCalendarEvents() else emptyList()
        // Stays null when cards are off; it is passed as the last TimelineData argument.
        val summary = if (config.showCards) noteRepository.getTimelineCardCounts() else null

        return withIo {
            // The query range is half-open in epoch seconds, from midnight of start to midnight of
            // the day after end in the system zone. For example, start equal to end covers exactly
            // that one day, which is 23 or 25 hours long on a daylight-saving change.
            val zone = ZoneId.systemDefault()
            val notes = noteRepository.queryNotes(NoteQuery.Timeline.Range(
                start = start.atStartOfDay(zone).toEpochSecond(),
                end = end.plusDays(1).atStartOfDay(zone).toEpochSecond(),
                excludeNotes = !config.showNotes,
                excludeTasks = !config.showCompletedTasks
            ))

            // Each note with a checklist id causes its own fetch with items. Checklists that are
            // not found are dropped, and the items of all checklists are flattened into one map by
            // toEntryMap.
            val checklists: Map<String, ChecklistEntry> = if (config.showChecklists) {
                notes.mapNotNull { it.checklist?.id }
                    .mapNotNull { checklistRepository.fetchChecklist(it, includeItems = true)?.toModel() }
                    .flatMap { it.items }
                    .toEntryMap()
            } else {
                emptyMap()
            }

            // Every board list is read on each load, whatever the range.
            val boards = ReflogApp.getDatabase().boardDao().getAllLists()
                .associate { it.id to Board(it.id, it.title, it.color) }

            // Only repeating reminders that are both enabled and marked showInTimeline are kept,
            // together with today's done actions.
            val reminders = if (config.showReminders == 0) {
                TimelineReminders()
            } else {
                TimelineReminders(
                    ReflogApp.getDatabase().reminderDao().getAllRepeating()
                        .map { it.toReminderModel() }
                        .filter { it.showInTimeline && it.enabled },
                    reminderRepository.getDoneActionsToday()
                )
            }

            val repeatingTasks = if (config.showRepeatingTasks == 0) emptyList() else repeatingTaskRepository.getAll()

            TimelineData(
                TimelineNotes(notes, checklists),
                TimelineBoards(boards),
                reminders,
                events,
                repeatingTasks,
                emptyList(),
                summary
            )
        }
    }

    open suspend fun setTaskDone(noteId: String, done: Boolean) {
        // A note that no longer exists is ignored without error.
        val note = noteRepository.loadNote(noteId) ?: return
        // true maps to DONE and false to PENDING, so unchecking always returns the task to
        // PENDING.
        noteRepository.updateTaskStatus(note, if (done) NoteStatus.DONE else NoteStatus.PENDING)
    }

    /**
     * Saves the row with the given checked state and, when not null, the new title.
     */
    open suspend fun updateChecklistItem(item: TimelineItem.ItemGroup, checked: Boolean, title: String?) {
        // Returns without saving when the row has no checklist id, or when the checklist or the
        // row is no longer stored.
        val current = findChecklistItem(item) ?: return
        // A null title keeps the stored one. completedAt is set to now on check and cleared on
        // uncheck, and updatedAt is always now, so a title-only edit of a checked row also moves
        // its completedAt to now.
        val updated = current.copy(
            title = title ?: current.title,
            isDone = checked,
            completedAt = if (checked) ZonedDateTime.now() else null,
            updatedAt = ZonedDateTime.now()
        )
        ChecklistSaver(checklistRepository, noteRepository).save(updated, item.parentId)
    }

    open suspend fun deleteChecklistItem(item: TimelineItem.ItemGroup) {
        withIo {
            // The return leaves only the withIo block, so triggerNoteUpdate below still runs when
            // the checklist is missing.
            val checklist = item.checklistId?.let { checklistRepository.fetchChecklist(it, includeItems = true)?.toModel() }
                ?: return@withIo
            // Every item with the row's id is removed; the remaining list and the removed items
            // are handed to ChecklistStore separately.
            val removed = checklist.items.filter { it.id == item.id }
            ChecklistStore().save(checklist.copy(items = checklist.items - removed.toSet()), removed)
        }
        // Runs after the IO block has completed, for the row's parent note.
        noteRepository.triggerNoteUpdate(item.parentId)
    }

    /**
     * Fetches the whole checklist with its items and returns the first row whose id matches.
     */
    private suspend fun findChecklistItem(item: TimelineItem.ItemGroup): ChecklistItem2? {
        val checklistId = item.checklistId ?: return null
        return withIo {
            checklistRepository.fetchChecklist(checklistId, includeItems = true)?.toModel()?.items?.firstOrNull { it.id == item.id }
        }
    }
}
