/*
 * Wraps the app database's DAOs so the timeline actions can read counts of active lists,
 * bookmarks, repeating reminders and repeating tasks, and load one board list. Each query runs
 * inside withIo from a suspending call. The DAOs are fetched once when the repository is built, so
 * ReflogApp.getDatabase() must be usable by then.
 */
package com.obnelor.reflog.features.timeline.actions

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.toBoardList2

class TimelineActionsRepository {

    private val reminderDao = ReflogApp.getDatabase().reminderDao()
    private val listDao = ReflogApp.getDatabase().boardDao()
    private val bookmarkDao = ReflogApp.getDatabase().bookmarkDao()
    private val taskDao = ReflogApp.getDatabase().repeatingTaskDao()

    suspend fun activeListsCount(): Int {
        return withIo {
            listDao.countActive()
        }
    }

    suspend fun bookmarksCount(): Int {
        return withIo {
            bookmarkDao.count()
        }
    }

    suspend fun countRepeatingReminders(): Int {
        return withIo {
            reminderDao.countRepeating()
        }
    }

    suspend fun countRepeatingTasks(): Int {
        return withIo {
            taskDao.countRepeating()
        }
    }

    /**
     * A missing board gives null rather than an error, because toBoardList2 only runs on a row
     * that findList found.
     */
    suspend fun loadBoardList(boardId: String): BoardList2? {
        return withIo {
            listDao.findList(boardId)?.toBoardList2()
        }
    }
}
