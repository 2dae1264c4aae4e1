/*
 * Turns the notes, calendar events, reminders and repeating tasks held in a TimelineData into a
 * flat list of TimelineItem rows. buildDayGroups creates one TimelineSection per date in the
 * configured range and fills each one from the notes, events, reminders and repeating tasks, in
 * that order. It then sorts each section and orders the sections. buildItems emits a date header
 * plus the rows from buildDayEntries for each kept day, and getItemsForDate does the same
 * collection for a single day. The params flags decide which extra rows (summary header, tip,
 * add-task row) and which label styles appear.
 */
package com.obnelor.reflog.features.timeline.agenda

import android.content.Context
import app.ui.util.ColorUtils
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.PriorityUtils
import com.obnelor.reflog.priority.shouldWarn
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.exhaustive
import com.obnelor.reflog.datetime.fromUTCTimestamp
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.toZonedDateTime
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.calendar.sync.CalendarEventFormatter
import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.getRepeatingTaskValidityForDay
import com.obnelor.reflog.features.reminders.getValidityForDay
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.timeline.ChecklistHolder
import com.obnelor.reflog.features.timeline.TimelineEntryType
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.TimelineParams
import com.obnelor.reflog.features.timeline.TimelineReminders
import com.obnelor.reflog.features.timeline.TimelineSummary
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.features.timeline.configuration.TimelineConfig
import com.obnelor.reflog.features.timeline.configuration.TimelineSortOrder
import com.obnelor.reflog.features.timeline.data.ChecklistEntry
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Keeps only values fixed at construction; each public method rebuilds its result from the data
 * passed in and reads LocalDate.now() at call time.
 */
internal class TimelineBuilder(
    private val context: Context,
    private val dateTimeFormatter: DateFormatter,
    private val params: TimelineParams
) {

    private val countFormat = "%d/%d"
    /**
     * Localized strings are resolved once here, so a locale change after construction is not
     * reflected in later builds.
     */
    private val busyLabel = context.getString(R.string.generic_busy)
    private val timezoneLabel = context.getString(R.string.your_timezone)
    private val sorter = TimelineSorter()
    /**
     * Captured once; a repeating task whose metadata timezone differs from this value gets its
     * time converted and labelled with timezoneLabel.
     */
    private val systemTimezone = ZoneId.systemDefault()

    /**
     * Full range view covering every day from config.startDate to config.endDate; a day without
     * rows is kept only when showEmptyDates is set.
     */
    fun getTimelineItemsFor(
        data: TimelineData,
        config: TimelineBuildConfig
    ): List<TimelineItem> {
        return buildDayGroups(data, config).buildItems(data, config)
    }

    /**
     * Callers pass the section date and today, so comparing the two picks the source list: today
     * gives reminders that have no entry in actions, and a later day gives every reminder. The
     * result is then narrowed to reminders flagged for the timeline and valid on startDate.
     */
    private fun getDueReminders(reminders: TimelineReminders, startDate: LocalDate, endDate: LocalDate): List<SectionEntry.SectionReminder> {
        val remindersToAdd = when {
            startDate == endDate -> {
                reminders.reminders.filter { !reminders.actions.containsKey(it.reminderId) }
            }

            startDate < endDate -> {
                // no reminders are shown for past days
                emptyList()
            }

            else -> reminders.reminders
        }

        return remindersToAdd
            .asSequence()
            .filter {
                // Validity is checked for startDate, the day being built, not for today.
                it.showInTimeline && it.getValidityForDay(startDate).valid
            }
            .map {
                SectionEntry.SectionReminder(it)
            }
            .toList()
    }

    private fun buildDayGroups(
        data: TimelineData,
        config: TimelineBuildConfig
    ): List<TimelineSection> {

        // Read once so every note, event and reminder in this build is judged against the same
        // day.
        val today = LocalDate.now()
        // Closed range from midnight of startDate to midnight after endDate. A timestamp exactly
        // at that final midnight passes the check, but its date has no section, so the daysMap
        // lookup drops it.
        val range = config.startDate.atStartOfDay().toZonedDateTime()..
                config.endDate.plusDays(1).atStartOfDay().toZonedDateTime()

        val days = buildDays(config.startDate, config.endDate)
        // Keyed by date so entries can be dropped into their section; a date outside the range
        // finds no key and the safe call skips it.
        val daysMap = days.map { it.date to it }.toMap()

        // Maps a repeating task id (a note's repeatingTaskId) to the dates that already have a note
        // made from it. Notes must be processed before repeating tasks so those instances are not
        // shown twice.
        val notesRelatedRepeatingInstances = HashMap<String, MutableSet<LocalDate>>()

        // notes
        data.notes.notes.forEach { note ->
            NoteFactory.getDate(note)?.let { date ->
                NoteFactory.getTimestamp(note)?.let { timestamp ->
                    if (timestamp in range && note.isVisible(config.config, today)) {
                        // A note without a list or with an unknown board id gets a null board, and
                        // its summary then simply omits the board name.
                        val board = note.list?.boardListId?.let { boardId -> data.boards.boards.get(boardId) }
                        daysMap[date]?.entries?.add(SectionEntry.SectionNote(note, board, timestamp.toLocalTime()))

                        // Recorded only for notes that passed the range and visibility checks, so
                        // a hidden note does not suppress its repeating-task instance.
                        addNoteRInstance(notesRelatedRepeatingInstances, note, date)
                    }
                }
            }
        }

        // events
        if (config.config.showEvents != 0) {
            // An event is kept when its start is in range and its date is fewer than showEvents
            // days from today, as counted by daysBetween; a setting of 0 skips the loop entirely.
            data.events.forEach { event ->
                if (event.start in range) {
                    val day = event.start.toLocalDate()
                    if (day.daysBetween(today) < config.config.showEvents) {
                        daysMap[day]?.entries?.add(SectionEntry.SectionEvent(event))
                    }
                }
            }
        }

        // reminders
        days.forEach { day ->
            val diff = day.date.daysBetween(today)
            // -1 removes the day limit; otherwise, with showReminders = 3, only days whose diff is
            // 0, 1 or 2 receive reminders.
            if (diff >= 0 && (config.config.showReminders == -1 || diff < config.config.showReminders)) {
                day.entries.addAll(getDueReminders(data.reminders, day.date, today))
            }
        }

        // repeating tasks
        val rtaskLimitingDate = if (config.config.showRepeatingTasks == -1) {
            config.endDate
        } else {
            // With showRepeatingTasks = 3 the limit is today plus 2 days, which is three days
            // counting today, but it never goes past endDate; -1 uses the whole range.
            minOf(today.plusDays(config.config.showRepeatingTasks.toLong() - 1), config.endDate) as LocalDate
        }

        // Collection starts at config.startDate, not at today, and a limit that falls before
        // startDate yields an empty map.
        val tasks = collectRepeatingTasks(data.repeatingTasks, config.startDate, rtaskLimitingDate, notesRelatedRepeatingInstances)
        days.forEach { day ->
            tasks[day.date]?.let {
                day.entries.addAll(it)
            }
        }

        // Each section is sorted by itemOrder only after all four sources have been merged into
        // it.
        days.forEach { day ->
            day.entries.sortEntries(config.config.itemOrder)
        }

        // dateOrderDesc flips only the order of the sections; entries inside a day keep itemOrder.
        return if (config.config.dateOrderDesc) {
            days.sortedByDescending { it.date }
        } else {
            days.sortedBy { it.date }
        }
    }

    /**
     * Walks every day from start to end and, for each task not past its endTimestamp, adds an
     * instance when the task is valid that day and no note made from it exists on that date. The
     * map is keyed by the instance's date after conversion to the system zone, which can differ
     * from the day walked.
     */
    private fun collectRepeatingTasks(
        repeatingTasks: List<RepeatingTask2>,
        start: LocalDate,
        end: LocalDate,
        notesRelatedRepeatingInstances: Map<String, Set<LocalDate>>
    ): Map<LocalDate, ArrayList<SectionEntry.SectionRepeatingTask>> {
        // An empty range, such as a day limit that ends before the start, yields no instances.
        if (end < start) {
            return emptyMap()
        }

        val tasks = HashMap<LocalDate, ArrayList<SectionEntry.SectionRepeatingTask>>()
        var current = start

        while (current <= end) {
            // This day timestamp is compared with task.endTimestamp; a null endTimestamp puts no
            // end on the task.
            val currentTs = TimelineUtils.dayTimestamp(current)
            repeatingTasks.forEach { task ->
                if (task.endTimestamp == null || currentTs <= task.endTimestamp!!) {
                    // A note already made from this task on this date takes the place of the
                    // instance, so the instance is only logged and not added.
                    val hasNote = notesRelatedRepeatingInstances[task.taskId]?.contains(current) == true
                    if (hasNote) {
                        logDebug { "rtask instance is added for $current - ${task.title}" }
                    } else {
                        val validity = getRepeatingTaskValidityForDay(task, current)

                        if (validity.valid) {
                            // The wall-clock time is fixed in the task's zone, turned into epoch
                            // seconds, then expressed in systemTimezone. For example, 23:00 in a
                            // zone one hour ahead of the system becomes 22:00 the same day, while
                            // a zone one hour behind moves it to 00:00 the next day.
                            val ts = if (task.metadata.timezone != systemTimezone) {
                                // the task timing need to be adjusted to the current timezone
                                val timestamp = ZonedDateTime.of(current, task.secondsOfDay, task.metadata.timezone)
                                    .toEpochSecond()

                                fromUTCTimestamp(timestamp, systemTimezone)
                            } else {
                                ZonedDateTime.of(current, task.secondsOfDay, task.metadata.timezone)
                            }

                            // Grouping by ts.toLocalDate() files the instance under its converted
                            // date, which is not necessarily current.
                            tasks.getOrPut(ts.toLocalDate()) { ArrayList() }
                                .add(SectionEntry.SectionRepeatingTask(task, ts))
                        }
                    }
                }
            }

            // Each day is evaluated on its own, so a task valid on several days produces one
            // instance per day.
            current = current.plusDays(1)
        }

        return tasks
    }

    /**
     * Produces one empty section per day, with both ends inclusive; an endDate before startDate
     * gives an empty list.
     */
    private fun buildDays(startDate: LocalDate, endDate: LocalDate): MutableList<TimelineSection> {
        val days = ArrayList<TimelineSection>()

        var current = startDate
        while (current <= endDate) {
            days.add(TimelineSection(current, ArrayList()))
            current = current.plusDays(1)
        }

        return days
    }

    /**
     * Single-day variant in which a null date means today. Notes for the day are always collected.
     * Repeating tasks, reminders and events are added only when diff is not negative and falls
     * within their own limits.
     */
    fun getItemsForDate(
        data: TimelineData,
        date: LocalDate?,
        config: TimelineBuildConfig
    ): List<TimelineItem> {
        val today = LocalDate.now()
        val day = date ?: today
        val diff = day.daysBetween(today)

        val items = ArrayList<SectionEntry>()
        val notesRelatedRepeatingInstances = HashMap<String, MutableSet<LocalDate>>()

        // get all notes with due on that day
        data.notes.notes.forEach { note ->
            NoteFactory.getTimestamp(note)?.let { timestamp ->
                NoteFactory.getDate(note)?.let { date ->
                    if (date == day && note.isVisible(config.config, today)) {
                        // Recorded before repeating tasks are collected below, so instances
                        // already present as notes are skipped there.
                        addNoteRInstance(notesRelatedRepeatingInstances, note, date)

                        val board = note.list?.boardListId?.let { boardId ->
                            data.boards.boards.get(boardId)
                        }
                        items.add(SectionEntry.SectionNote(note, board, timestamp.toLocalTime()))
                    }
                }
            }
        }

        if (diff >= 0) {
            if (config.config.showRepeatingTasks == -1 || diff < config.config.showRepeatingTasks) {
                // One day on each side is collected because timezone conversion can move an
                // instance from the previous or next day onto day; only the entries keyed by day
                // are kept.
                val allRTasks = collectRepeatingTasks(data.repeatingTasks, day.minusDays(1), day.plusDays(1), notesRelatedRepeatingInstances)
                allRTasks[day]?.let {
                    items += it
                }
            }

            if (config.config.showReminders == -1 || diff < config.config.showReminders) {
                items.addAll(getDueReminders(data.reminders, day, today))
            }

            // Events here are matched by their start date alone, with no range check. A showEvents
            // of 0 adds none, since diff cannot be both at least 0 and below 0.
            if (diff < config.config.showEvents) {
                val todaysEvents = data.events
                    .filter { it.start.toLocalDate() == day }

                items.addAll(todaysEvents.map { SectionEntry.SectionEvent(it) })
            }
        }

        items.sortEntries(config.config.itemOrder)
        // Rendered through buildDayEntries directly, so a single-day result carries no date
        // header.
        return TimelineSection(day, items).buildDayItems(data, config)
    }

    fun getUpcomingItems(
        data: TimelineData,
        config: TimelineBuildConfig
    ): List<TimelineItem> {
        // Builds the same groups as the full view, then keeps only today and days that have
        // entries before rendering, so showEmptyDates cannot bring back a dropped day.
        val days = buildDayGroups(data, config)
        val today = LocalDate.now()
        return days
            .filter { it.date == today || it.entries.isNotEmpty() }
            .buildItems(data, config)
    }

    /**
     * Builds rows for one checklist from its items ordered by position, dropping completed items
     * or moving them to the end as configured. An unknown checklistId, or showChecklists off,
     * gives an empty list. For A (done), B, C (done) with both flags on, the order is B, A, C, and
     * only C has isLast.
     */
    fun getChecklistItems(
        parentId: String,
        parentType: TimelineEntryType,
        checklistId: String,
        checklists: Map<String, ChecklistEntry>,
        config: TimelineConfig,
        moveCompletedChecklistToBottom: Boolean,
        addGroupItem: Boolean = true
    ): List<TimelineItem.ItemGroup> {

        if (!config.showChecklists) {
            return emptyList()
        }

        return checklists[checklistId]?.let { checklist ->
            var items = checklist.items.sortedBy { it.position }

            items = if (config.showCompletedChecklists) {
                if (moveCompletedChecklistToBottom) {
                    // Two filters keep position order within both the open group and the done
                    // group.
                    items.filter { !it.isDone } + items.filter { it.isDone }
                } else {
                    items
                }
            } else {
                items.filter { !it.isDone }
            }

            items.mapIndexed { index, item ->
                TimelineItem.ItemGroup(
                    id = item.id,
                    title = item.title,
                    parentId = parentId,
                    parentType = parentType,
                    checklistText = item.title,
                    checked = item.isDone,
                    addGroupItem = addGroupItem,
                    isLast = index == items.size - 1,
                    checklistId = checklistId
                )
            }
        } ?: emptyList()
    }

    /**
     * Builds the row for a note; with computeTimestamp on, a note without a timestamp yields null.
     * The summary joins whichever of time, priority label, checklist summary and board name are
     * present with " • ". For example, a note with only a time and a board gives "time • board".
     */
    fun getNoteItem(
        note: Note2,
        board: Board?,
        config: TimelineConfig,
        isLast: Boolean,
        computeTimestamp: Boolean = true
    ): TimelineItem? {
        val timestamp = NoteFactory.getTimestamp(note)
        if (computeTimestamp && timestamp == null) {
            return null
        }

        // Turning showTimestamp off removes the time from both timeLabel and the summary.
        val time = if (config.showTimestamp) {
            NoteFactory.getTime(note)?.let { time ->
                dateTimeFormatter.formatTime(time)
            }
        } else {
            null
        }

        // UNPRIORITZED maps to null, so it drops out of the joined summary.
        val priorityLabel = getPriorityLabel(note.priority)
        val checklistLabel = note.checklist?.let { getChecklistSummary(it) }
        val summary = listOf<String?>(time, priorityLabel, checklistLabel, board?.name)
            .filterNotNull()
            .joinToString(separator = " • ")

        val item = TimelineItem.TaskItem(
            noteId = note.id,
            checklistId = note.checklist?.id,
            title = note.title,
            description = if (config.showDescription) note.description else "",
            checklistText = summary,
            timeLabel = time,
            priority = priorityLabel to note.priority.shouldWarn(),
            checklist = checklistLabel to false,
            tags = if (config.showTags) note.tags else emptySet(),
            timestamp = timestamp,
            boardId = note.list?.boardListId,
            board = board,
            generatedBy = note.repeatingTaskId,
            hasReminders = note.reminders.isNotEmpty(),
            isLast = isLast,
            checked = note.taskStatus == NoteStatus.DONE
        )

        // Only tasks stay as TaskItem as built; other note types are converted by
        // TimelineUtils.asNoteItem.
        return if (note.type != NoteType.TASK) {
            TimelineUtils.asNoteItem(item)
        } else {
            item
        }
    }

    /**
     * The reminder's secondsOfDay is formatted whatever showTimestamp says, and the same label
     * also fills checklistText; date is the section date.
     */
    private fun createReminderItem(reminder: Reminder2, date: LocalDate, config: TimelineConfig, isLast: Boolean): TimelineItem {
        val timelabel = dateTimeFormatter.formatTime(reminder.secondsOfDay)

        return TimelineItem.ReminderItem(
            reminderId = reminder.reminderId,
            title = reminder.title,
            description = reminder.description,
            timeLabel = timelabel,
            checklistText = timelabel,
            tags = if (config.showTags) reminder.tags else emptySet(),
            date = date,
            isLast = isLast
        )
    }

    /**
     * time is the converted timestamp from collectRepeatingTasks, and the label gets timezoneLabel
     * in parentheses when the task's zone differs from the system zone. The checklist shows only
     * the total count, and checklistText stays empty unless params.metadataString is set.
     */
    private fun createRepeatingTaskItem(task: RepeatingTask2, date: LocalDate, time: ZonedDateTime, config: TimelineConfig, isLast: Boolean): TimelineItem {
        val timelabel = if (config.showTimestamp) {
            dateTimeFormatter.formatTime(time).let { label ->
                if (task.metadata.timezone != systemTimezone) {
                    "$label ($timezoneLabel)"
                } else {
                    label
                }
            }
        } else {
            null
        }

        val priority = getPriorityLabel(task.priority)

        val checklist: String? = task.checklist?.total?.toString()
        val checklistText = if (params.metadataString) {
            listOf(timelabel, priority, checklist)
                .filterNotNull()
                .joinToString(separator = " • ")
        } else {
            ""
        }

        return TimelineItem.RepeatingTaskItem(
            taskId = task.taskId,
            title = task.title,
            description = if (config.showDescription) task.description else "",
            checklistText = checklistText,
            tags = if (config.showTags) task.tags else emptySet(),
            timeLabel = timelabel,
            priority = priority to task.priority.shouldWarn(),
            checklist = checklist,
            date = date,
            hasReminders = task.reminders.isNotEmpty(),
            isLast = isLast
        )
    }

    /**
     * Header row shown above today's entries; its content comes from summary.
     */
    private fun createNotesSummary(notes: List<Note2>, summary: TimelineSummary?): TimelineItem {
        return TimelineItem.HeaderItem(false, summary)
    }

    /**
     * For each section in list order, emits a date header followed by the day's rows, and skips a
     * day with no rows unless showEmptyDates is set. With addTodayItem on, today always has at
     * least the summary row and so always keeps its header.
     */
    private fun List<TimelineSection>.buildItems(
        data: TimelineData,
        config: TimelineBuildConfig
    ): MutableList<TimelineItem> {
        val items = ArrayList<TimelineItem>()

        this.forEach { group ->
            val dayItems = group.buildDayItems(data, config)

            if (dayItems.isNotEmpty() || config.config.showEmptyDates) {
                items.add(TimelineUtils.dateHeader(group.date, params.shortDate))
                items.addAll(dayItems)
            }
        }

        return items
    }

    private fun TimelineSection.buildDayItems(
        data: TimelineData,
        config: TimelineBuildConfig
    ): List<TimelineItem> {
        return this.buildDayEntries(data, config)
    }

    /**
     * A note without a date is never visible, and finished tasks are hidden while
     * showCompletedTasks is off. With showRepeatingTasks = 2, notes made from a repeating task
     * show only when dated fewer than 2 days from today by daysBetween. A limit below 1 or a
     * deleted note bypasses this check.
     */
    private fun Note2.isVisible(
        config: TimelineConfig,
        today: LocalDate
    ): Boolean {
        val date = NoteFactory.getDate(this) ?: return false

        if (!config.showCompletedTasks && type == NoteType.TASK && taskStatus == NoteStatus.DONE) {
            return false
        }

        // notes made from repeating tasks follow the repeating tasks' day limit
        return config.showRepeatingTasks < 1 ||
                repeatingTaskId == null ||
                deleted ||
                date.daysBetween(today) < config.showRepeatingTasks
    }

    /**
     * Sorts the list in place, with the sorter deciding the order for each TimelineSortOrder.
     */
    private fun MutableList<SectionEntry>.sortEntries(sortOrder: TimelineSortOrder) {
        sorter.sort(this, sortOrder)
    }

    /**
     * Renders one section into rows. Today may get a summary header and, when it has no entries
     * and addEmptyState is on, a tip. With addTaskToday set, today gets a DateItem row: first
     * under TIMESTAMP_DESC and last otherwise. Notes that carry a checklist are followed directly
     * by their checklist rows.
     */
    private fun TimelineSection.buildDayEntries(
        data: TimelineData,
        config: TimelineBuildConfig
    ): List<TimelineItem> {
        val timelineConfig = config.config
        val dayItems = ArrayList<TimelineItem>()
        val today = LocalDate.now()
        val isEmpty = this.entries.isEmpty()

        if (params.addTodayItem) {
            if (date == today) {
                val notes = entries.mapNotNull { (it as? SectionEntry.SectionNote)?.note }
                dayItems.add(createNotesSummary(notes, data.summary))
                if (isEmpty && params.addEmptyState) {
                    dayItems.add(createTipItem(date))
                }
            }
        }

        var addTaskItemToEnd = params.addTaskToday && date == today

        entries.sortEntries(timelineConfig.itemOrder)
        val hasDescSort = timelineConfig.itemOrder == TimelineSortOrder.TIMESTAMP_DESC

        // Placing the row at the top clears addTaskItemToEnd, which lets the final entry keep
        // isLast true.
        if (hasDescSort && addTaskItemToEnd) {
            dayItems.add(TimelineItem.DateItem(today, this.entries.isEmpty()))
            addTaskItemToEnd = false
        }

        // isLast is false for the final entry whenever the add-task row will follow it.
        entries.forEachIndexed { index, entry ->
            val isLast = index == entries.size - 1 && !addTaskItemToEnd

            when (entry) {
                is SectionEntry.SectionNote -> {
                    val item = getNoteItem(entry.note, entry.listName, timelineConfig, isLast)
                    item?.let {
                        dayItems.add(item)

                        // hasChecklist reflects whether any checklist rows survived the visibility
                        // filters.
                        if (item is ChecklistHolder) {
                            item.checklistId?.let { checklistId ->
                                val checklistItems = getChecklistItems(
                                    entry.note.id, TimelineEntryType.NOTE,
                                    checklistId,
                                    data.notes.checklists,
                                    timelineConfig,
                                    moveCompletedChecklistToBottom = config.moveCompletedChecklistToBottom
                                )

                                dayItems.addAll(checklistItems)
                                item.hasChecklist = checklistItems.isNotEmpty()
                            }
                        }
                    }
                }

                is SectionEntry.SectionReminder -> {
                    dayItems.add(createReminderItem(entry.reminder, date, timelineConfig, isLast))
                }

                is SectionEntry.SectionRepeatingTask -> {
                    dayItems.add(createRepeatingTaskItem(entry.task, date, entry.adjustedTimestamp, timelineConfig, isLast))
                }

                is SectionEntry.SectionEvent -> {
                    dayItems.add(createCalendarItem(entry.event, timelineConfig, isLast))
                }
            }.exhaustive
        }

        if (!hasDescSort && addTaskItemToEnd) {
            // The trailing DateItem is always created with true, whereas the top variant passes
            // whether the section is empty.
            dayItems.add(TimelineItem.DateItem(today, true))
        }

        return dayItems
    }

    /**
     * Builds an event row, and an all-day event with a blank title shows busyLabel. With
     * showCalendarEventColor on, an app color is parsed from the description, falling back to the
     * location when the description yields none. eventColor still carries the event's own color,
     * and the formatted time range fills both timeLabel and checklistText.
     */
    private fun createCalendarItem(
        event: CalendarEventInstance,
        config: TimelineConfig,
        isLast: Boolean
    ): TimelineItem {

        val timeRange = CalendarEventFormatter.formatTitle(event, dateTimeFormatter)
        val title = if (event.title.isBlank() && event.allDay) {
            busyLabel
        } else {
            event.title
        }

        val color = if (config.showCalendarEventColor) {
            event.description?.let {
                ColorUtils.parseColor(it)
            } ?: event.location?.let {
                ColorUtils.parseColor(it)
            }
        } else {
            null
        }

        return TimelineItem.EventItem(
            id = event.id,
            eventId = event.eventId,
            source = event.source,
            calendarName = event.calendarName,
            start = event.start,
            end = event.end,
            eventColor = event.color,
            appColor = color,
            allDay = event.allDay,
            fullDay = CalendarEventFormatter.isAllDay(event),
            title = title,
            description = "",
            timeLabel = timeRange,
            checklistText = timeRange,
            isLast = isLast
        )
    }

    private fun createTipItem(date: LocalDate): TimelineItem {
        // The flag passed to TipItem is true while the launch count is below 3.
        return TimelineItem.TipItem(date, UserJourneyTracker.getInstance().getLaunchCount() < 3)
    }

    /**
     * metadataString selects the context-based summary; otherwise countFormat is applied as the
     * pattern.
     */
    private fun getChecklistSummary(metadata: ChecklistMetadata): String {
        return if (params.metadataString) {
            ChecklistFormatter.formatSummary(metadata, context)
        } else {
            ChecklistFormatter.formatSummaryWithPattern(metadata, countFormat)
        }
    }

    /**
     * metadataString selects the short label and otherwise the full localized one; having no
     * priority gives null.
     */
    private fun getPriorityLabel(priority: Priority): String? {
        return when {
            priority == Priority.UNPRIORITZED -> null
            params.metadataString -> PriorityUtils.labelShort(priority)
            else -> PriorityUtils.label(priority, context)
        }
    }

    /**
     * Marks that a note exists for its repeating task on date. Notes without a repeatingTaskId and
     * deleted notes are not recorded, so a deleted note does not suppress that day's instance.
     */
    private fun addNoteRInstance(
        notesRInstance: MutableMap<String, MutableSet<LocalDate>>,
        note: Note2,
        date: LocalDate
    ) {
        note.repeatingTaskId?.let {
            if (!note.deleted) {
                notesRInstance.getOrPut(it) { HashSet() }
                    .add(date)
            }
        }
    }

}
