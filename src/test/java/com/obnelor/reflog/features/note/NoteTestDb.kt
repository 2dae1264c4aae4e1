package com.obnelor.reflog.features.note

import android.os.Looper
import androidx.room.Room
import com.obnelor.reflog.core.db.DatabaseProvider
import com.obnelor.reflog.core.db.ReflogDb
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An in-memory database that the app's repositories pick up through DatabaseProvider.
 */
fun openNoteTestDb(): ReflogDb {
    val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ReflogDb::class.java)
            .allowMainThreadQueries()
            .build()
    DatabaseProvider.setDatabase(db)
    return db
}

fun closeNoteTestDb(db: ReflogDb) {
    DatabaseProvider.setDatabase(null)
    db.close()
}

/**
 * Runs the main looper until read gives a value; view models switch to the IO dispatcher and back.
 */
fun <T> awaitValue(read: () -> T?): T {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("condition not met in time")
}
