package com.obnelor.reflog.core.db

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.room.Room
import com.obnelor.reflog.ReflogApp

/**
 * Holds the one database of the app, opened on first use with the application context.
 */
object DatabaseProvider {

    @Volatile
    private var database: ReflogDb? = null

    fun getDatabase(): ReflogDb {
        return database ?: synchronized(this) {
            database ?: open(ReflogApp.requireInstance()).also { database = it }
        }
    }

    private fun open(context: Context): ReflogDb {
        // The repositories' synchronous calls (saveNote, the widget loader) run on the caller's thread.
        return Room.databaseBuilder(context.applicationContext, ReflogDb::class.java, ReflogDb.NAME)
            .allowMainThreadQueries()
            .build()
    }

    /**
     * Tests hand in their own (in-memory) database; null closes nothing and forgets it.
     */
    @VisibleForTesting
    fun setDatabase(db: ReflogDb?) {
        synchronized(this) { database = db }
    }
}
