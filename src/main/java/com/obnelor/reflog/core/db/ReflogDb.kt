/*
 * Declares the app's Room database: the entity classes that become its tables and the DAO
 * accessors Room implements. The schema version is 1 and no schema is exported. Any change to an
 * entity needs a higher version and a migration, or Room refuses to open an existing database
 * file. DatabaseProvider builds this class under NAME.
 */
package com.obnelor.reflog.core.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.obnelor.reflog.core.db.dao.BackupDao
import com.obnelor.reflog.core.db.dao.BoardDao
import com.obnelor.reflog.core.db.dao.BookmarkDao
import com.obnelor.reflog.core.db.dao.CalendarDao
import com.obnelor.reflog.core.db.dao.NoteIndicatorDao
import com.obnelor.reflog.core.db.dao.ReminderDao
import com.obnelor.reflog.core.db.dao.RepeatingTaskDao
import com.obnelor.reflog.core.db.entity.BoardList
import com.obnelor.reflog.core.db.entity.BoardListNote
import com.obnelor.reflog.core.db.entity.BoardListOrder
import com.obnelor.reflog.core.db.entity.BoardListRepeatingTask
import com.obnelor.reflog.core.db.entity.Bookmark
import com.obnelor.reflog.core.db.entity.BookmarkChecklist
import com.obnelor.reflog.core.db.entity.BookmarkTag
import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarAccountVisibility
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceStatus
import com.obnelor.reflog.core.db.entity.Checklist
import com.obnelor.reflog.core.db.entity.ChecklistItem
import com.obnelor.reflog.core.db.entity.GDriveSync
import com.obnelor.reflog.core.db.entity.Note
import com.obnelor.reflog.core.db.entity.NoteChecklist
import com.obnelor.reflog.core.db.entity.NoteReminder
import com.obnelor.reflog.core.db.entity.NoteTag
import com.obnelor.reflog.core.db.entity.Reminder
import com.obnelor.reflog.core.db.entity.ReminderTag
import com.obnelor.reflog.core.db.entity.ReminderUserAction
import com.obnelor.reflog.core.db.entity.RepeatingTask
import com.obnelor.reflog.core.db.entity.RepeatingTaskChecklist
import com.obnelor.reflog.core.db.entity.RepeatingTaskInstance
import com.obnelor.reflog.core.db.entity.RepeatingTaskReminderPattern
import com.obnelor.reflog.core.db.entity.RepeatingTaskTag
import com.obnelor.reflog.core.db.entity.SingleReminder
import com.obnelor.reflog.core.db.entity.Tag
import com.obnelor.reflog.core.db.repository.ChecklistDao
import com.obnelor.reflog.core.db.repository.TagRepository

/**
 * Join tables such as NoteTag, BookmarkTag, BookmarkChecklist and BoardListNote are listed as
 * entities, so each one is a table of its own.
 */
@Database(
    entities = [
        Note::class, Tag::class, NoteTag::class,
        Reminder::class, ReminderTag::class, ReminderUserAction::class,
        SingleReminder::class, NoteReminder::class,
        Checklist::class, ChecklistItem::class, NoteChecklist::class,
        RepeatingTaskChecklist::class, BookmarkChecklist::class,
        Bookmark::class, BookmarkTag::class,
        RepeatingTask::class, RepeatingTaskTag::class, RepeatingTaskReminderPattern::class,
        RepeatingTaskInstance::class,
        BoardList::class, BoardListNote::class, BoardListOrder::class, BoardListRepeatingTask::class,
        CalendarAccountEntity::class, CalendarAccountVisibility::class,
        CalendarEventInstanceEntity::class, CalendarEventInstanceStatus::class,
        GDriveSync::class
    ],
    version = 1,
    exportSchema = false
)
abstract class ReflogDb : RoomDatabase() {

    /**
     * Room generates an implementation for each abstract accessor. tagDao returns a type named
     * TagRepository, and checklistDao returns a ChecklistDao from the repository package.
     */
    abstract fun noteDao(): NoteIndicatorDao

    abstract fun tagDao(): TagRepository

    abstract fun reminderDao(): ReminderDao

    abstract fun repeatingTaskDao(): RepeatingTaskDao

    abstract fun checklistDao(): ChecklistDao

    abstract fun boardDao(): BoardDao

    abstract fun calendarDao(): CalendarDao

    /**
     * BookmarkRepository uses this for tag links alongside its raw SQL.
     */
    abstract fun bookmarkDao(): BookmarkDao

    /**
     * Gives access to the gdrive_sync rows of GDriveSync.
     */
    abstract fun backupDao(): BackupDao

    companion object {
        /**
         * The file name passed to Room.databaseBuilder. Changing it opens a new, empty database
         * instead of the existing one.
         */
        const val NAME = "reflog.db"
    }
}
