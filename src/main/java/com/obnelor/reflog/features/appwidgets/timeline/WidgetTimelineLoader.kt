/*
 * Turns stored notes, tasks, reminders, checklists and calendar events into flat lists of timeline
 * rows for the home-screen widgets. Each public method reads that widget's stored options, derives
 * a timeline configuration with empty dates switched off, queries the repositories and passes the
 * results through one shared timeline builder. The unplanned lists are built here note by note,
 * with each note's checklist rows placed right after it. The agenda list hands notes, boards,
 * reminders and events to the builder's upcoming-items method. Repositories and DAOs are created
 * lazily, on the first call that needs them.
 */
package com.obnelor.reflog.features.appwidgets.timeline

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.repository.ChecklistDaoProvider
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.core.db.repository.TagRepositoryProvider
import com.obnelor.reflog.core.db.repository.NoteQuery
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.toZoned
import com.obnelor.reflog.datetime.toZonedDateTime
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.checklist.toModel
import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.unplanned.fromSortIndex
import com.obnelor.reflog.features.note.unplanned.sortWithOrder
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.reminders.toReminderModel
import com.obnelor.reflog.features.timeline.TimelineBoards
import com.obnelor.reflog.features.timeline.TimelineEntryType
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.TimelineNoteItem
import com.obnelor.reflog.features.timeline.TimelineNotes
import com.obnelor.reflog.features.timeline.TimelineParams
import com.obnelor.reflog.features.timeline.TimelineReminders
import com.obnelor.reflog.features.timeline.agenda.TimelineBuildConfig
import com.obnelor.reflog.features.timeline.agenda.TimelineBuilder
import com.obnelor.reflog.features.timeline.agenda.TimelineData
import com.obnelor.reflog.features.timeline.configuration.TimelineConfig
import com.obnelor.reflog.features.timeline.data.toEntryMap
import com.obnelor.reflog.features.timeline.startOfDay
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.xiayihui.tools.R
import app.ui.util.resourceText
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class WidgetTimelineLoader(appContext: Context) {

    private val context = appContext

    /**
     * Lazy, so preference and database access waits until a list is first requested rather than
     * running when the loader is constructed.
     */
    private val preferencesStore by lazy { SharedPreferencesSettings.getInstance() }

    private val reminderUserActions by lazy { DbReminderRepository.create() }
    private val checklistRepository by lazy { ChecklistDaoProvider.create() }
    private val calendarRepository by lazy { DbCalendarRepository.create() }
    private val miniTagRepository by lazy { TagRepositoryProvider.create() }

    private val noteRepository by lazy { DbNoteRepository.create() }

    private val boardDao by lazy { ReflogApp.getDatabase().boardDao() }
    private val reminderDao by lazy { ReflogApp.getDatabase().reminderDao() }

    private val dateFormatter = DateFormatter.getInstance()

    /**
     * Built eagerly, and its declaration must stay after context and dateFormatter, since property
     * initializers run in declaration order. The same parameters apply to every list: a today item
     * is added, dates are long and metadata is shown as text.
     */
    private val timelineBuilder = TimelineBuilder(context, dateFormatter, TimelineParams(
            addTodayItem = true,
            shortDate = false,
            metadataString = true
    ))

    /**
     * Whatever the widget stored, showEmptyDates is forced off, so no widget list shows a date row
     * that has no entries.
     */
    private fun buildConfiguration(widgetId: Int): TimelineConfig {
        return preferencesStore.getWidgetTimelineConfig(widgetId).copy(showEmptyDates = false)
    }

    /**
     * Maps each board id to its id, title and colour. If two rows share an id, associate keeps the
     * last one.
     */
    private fun buildBoardMap(): TimelineBoards {
        return TimelineBoards(boardDao.getAllLists().associate { it.id to Board(it.id, it.title, it.color) })
    }

    private fun getCalendarEvents(
            end: ZonedDateTime,
            config: TimelineConfig
    ): List<CalendarEventInstance> {

        // 0 means calendar events are hidden
        if (config.showEvents == 0) {
            return emptyList()
        }

        // All three checks must pass: the calendar add-on is allowed, calendar sync is enabled in
        // settings, and READ_CALENDAR is granted. If any one fails, an empty list is returned
        // instead of an error.
        val isAllowed = FeatureGuard.FeatureGuardFactory.create(context).isAllowed(AddOnPrompt.CALENDAR, false)

        val calendarEnabled = SharedPreferencesSettings.getInstance().isCalendarSyncEnabled()

        val hasPermission = ContextCompat.checkSelfPermission(ReflogApp.getInstance(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

        return if (isAllowed && calendarEnabled && hasPermission) {
            // The window starts at the start of today, not at the agenda's requested start, so
            // events run from today up to the given end.
            val start = LocalDate.now().atStartOfDay().toZonedDateTime()
            calendarRepository.getUpcomingEvents(start, end)
        } else {
            emptyList()
        }
    }

    private fun getReminders(
            config: TimelineConfig
    ): TimelineReminders {
        // 0 means reminders are hidden
        if (config.showReminders == 0) {
            return TimelineReminders()
        }

        // The done actions for today are passed along with the reminders so the builder can mark
        // occurrences already completed.
        val reminderUserActions = reminderUserActions.getDoneActionsToday()
        // Only repeating reminders are read, and only those both enabled and flagged for the
        // timeline are kept.
        val reminders = reminderDao.getAllRepeating()
                .map { it.toReminderModel() }
                .filter { it.showInTimeline && it.enabled }

        // Tags are fetched in one batch for all reminder ids, and only when tags are shown. A
        // reminder with no entry in the tag map keeps the tags it already had.
        val withTags = if (!config.showTags) {
            reminders
        } else {
            val miniTags = miniTagRepository.tagsForReminders(reminders.map { it.reminderId })
            reminders.map { reminder ->
                val tags = miniTags[reminder.reminderId]
                if (tags != null) {
                    reminder.copy(tags = tags)
                } else {
                    reminder
                }
            }
        }

        return TimelineReminders(withTags, reminderUserActions)
    }

    private fun buildTimelineItems(notes: List<Note>, config: TimelineConfig): List<TimelineItem> {
        // Returning early skips the checklist lookup and preference read when there is nothing to
        // show.
        if (notes.isEmpty()) {
            return emptyList()
        }

        val checklistUuids = notes.mapNotNull { it.checklist?.id }

        // When checklists are hidden the map stays empty, so no checklist is fetched. Otherwise
        // every item from every fetched checklist is flattened into one entry map shared by all
        // notes. Ids whose checklist cannot be fetched are dropped.
        val checklists = if (!config.showChecklists) {
            emptyMap()
        } else {
            checklistUuids.mapNotNull { checklistRepository.fetchChecklist(it, includeItems = true)?.toModel() }.flatMap { it.items }.toEntryMap()
        }

        val moveCompletedToBottom = preferencesStore.isMoveCompletedChecklistItemsToBottom()
        val items = mutableListOf<TimelineItem>()
        notes.forEach { note ->
            val item = timelineBuilder.getNoteItem(
                    note = note,
                    board = null,
                    config = config,
                    isLast = false,
                    computeTimestamp = false
            )

            // A note the builder rejects is logged and skipped, so the list can be shorter than
            // the notes passed in.
            if (item == null) {
                logDebug { "unplanned task item converted to null" }
            } else {
                items.add(item)
                // Checklist rows go straight after their note, so a note with a checklist of three
                // items gives four consecutive rows. Only note items with both a note id and a
                // checklist id get children, and no group row is added.
                if (item is TimelineNoteItem) {
                    val noteId = item.getNoteId()
                    val checklistId = note.checklist?.id
                    if (noteId != null && checklistId != null) {
                        items.addAll(timelineBuilder.getChecklistItems(
                                parentId = note.id,
                                parentType = TimelineEntryType.NOTE,
                                checklistId = checklistId,
                                checklists = checklists,
                                config = config,
                                moveCompletedChecklistToBottom = moveCompletedToBottom,
                                addGroupItem = false
                        ))
                    }
                }
            }
        }

        return items
    }

    fun getUnplannedNotes(widgetId: Int): List<TimelineItem> {
        // With nothing stored, the defaults are sort index 0, checklists and completed checklist
        // items shown, as the options screen shows them.
        val sortOrder = fromSortIndex(preferencesStore.getWidgetIntState(widgetId, "notes_sort_mode", 0))
        val showChecklists = preferencesStore.getWidgetBoolState(widgetId, "notes_show_checklist", true)
        val showCompletedChecklists = preferencesStore.getWidgetBoolState(widgetId, "notes_show_completed_checklist", true)

        // The widget's own checklist toggles override the ones in the stored timeline
        // configuration.
        val config = buildConfiguration(widgetId).copy(showChecklists = showChecklists, showCompletedChecklists = showCompletedChecklists)

        return buildTimelineItems(
                notes = noteRepository.queryNotes(NoteQuery.Unplanned).sortWithOrder(sortOrder, context.getLocale()),
                config = config
        )
    }

    fun getAgendaItems(widgetId: Int, start: LocalDate, end: LocalDate): List<TimelineItem> {
        val config = buildConfiguration(widgetId)

        val startZonedDateTime = startOfDay(start).toZoned()
        // The end is the start of the day after end, so the range covers all of the last day. For
        // start day D and end day D+2, the query runs from D at 00:00 to D+3 at 00:00.
        val endZonedDateTime = startOfDay(end.plusDays(1)).toZoned()

        return timelineBuilder.getUpcomingItems(
                TimelineData(
                        getTimelineNotes(startZonedDateTime, endZonedDateTime, config),
                        buildBoardMap(),
                        getReminders(config),
                        getCalendarEvents(end = endZonedDateTime, config = config),
                        emptyList(),
                        emptyList(),
                        null
                ),
                TimelineBuildConfig(
                        startDate = start,
                        endDate = end,
                        config = config,
                        moveCompletedChecklistToBottom = preferencesStore.isMoveCompletedChecklistItemsToBottom()
                )
        )
    }

    fun getUnplannedTasks(widgetId: Int): List<TimelineItem> {
        val showCompletedTasks = preferencesStore.getWidgetBoolState(widgetId, "unplanned_tasks_show_completed", true)
        val sortOrder = fromSortIndex(preferencesStore.getWidgetIntState(widgetId, "unplanned_tasks_sort_mode", 0))
        val showChecklists = preferencesStore.getWidgetBoolState(widgetId, "unplanned_tasks_show_checklist", true)
        val showCompletedChecklists = preferencesStore.getWidgetBoolState(widgetId, "unplanned_tasks_show_completed_checklist", true)

        val config = buildConfiguration(widgetId).copy(showChecklists = showChecklists, showCompletedChecklists = showCompletedChecklists)

        // Open tasks come first and completed tasks follow. Each group is queried and sorted on
        // its own, so the two never mix.
        val items = mutableListOf<TimelineItem>()

        items.addAll(buildTimelineItems(
                notes = noteRepository.queryNotes(NoteQuery.UnplannedTasks(completed = false)).sortWithOrder(sortOrder, context.getLocale()),
                config = config
        ))

        // The divider is added only when there are completed items, so it never appears alone at
        // the end of the list.
        if (showCompletedTasks) {
            val completedItems = buildTimelineItems(
                    notes = noteRepository.queryNotes(NoteQuery.UnplannedTasks(completed = true)).sortWithOrder(sortOrder, context.getLocale()),
                    config = config
            )

            if (completedItems.isNotEmpty()) {
                items.add(TimelineItem.ItemDivider(id = 4002, title = R.string.generic_completed.resourceText()))
                items.addAll(completedItems)
            }
        }

        return items
    }

    private fun getTimelineNotes(
            start: ZonedDateTime,
            end: ZonedDateTime,
            config: TimelineConfig
    ): TimelineNotes {
        // The range is passed as epoch seconds. Notes are left out when notes are hidden, and
        // tasks when showCompletedTasks is false.
        val notes = noteRepository.queryNotes(NoteQuery.Timeline.Range(
                start = start.toEpochSecond(),
                end = end.toEpochSecond(),
                excludeNotes = !config.showNotes,
                excludeTasks = !config.showCompletedTasks
        ))

        val checklistUuids = notes.mapNotNull { it.checklist?.id }
        // This uses the same approach as buildTimelineItems. The checklist map is empty when
        // checklists are hidden, and otherwise holds the flattened items of every checklist found
        // among the queried notes.
        val checklists = if (!config.showChecklists) {
            emptyMap()
        } else {
            checklistUuids.mapNotNull { checklistRepository.fetchChecklist(it, includeItems = true)?.toModel() }.flatMap { it.items }.toEntryMap()
        }

        return TimelineNotes(
                notes = notes,
                checklists = checklists
        )
    }
}
