/*
 * Handles sync errors one by one, logging each. For type "checklist" with code "STALE_UPDATE", it
 * parses the id as an integer and sets that checklist's timestamp to the current epoch second.
 * Errors of other types, and ids that do not parse, are only logged.
 */
package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.db.repository.ChecklistDaoProvider
import com.obnelor.reflog.core.networking.model.UpdateError
import com.obnelor.reflog.datetime.logDebug
import org.threeten.bp.ZonedDateTime

object SyncErrorHandler {

    fun processErrors(errors: List<UpdateError>) {
        errors.forEach {
            logDebug { "Process sync error: $it" }
            when (it.type) {
                "checklist" -> handleStaleUpdate(it)
            }
        }
    }

    private fun handleStaleUpdate(error: UpdateError) {
        if (error.error == "STALE_UPDATE") {
            val id = error.id?.toIntOrNull()
            if (id != null) {
                ChecklistDaoProvider.create().updateTimestamp(id, ZonedDateTime.now().toEpochSecond())
            }
        }
    }
}
