/*
 * Gives NoteQuery.UnplannedTasks a second name in the query package.
 */
package com.obnelor.reflog.core.db.repository.query

import com.obnelor.reflog.core.db.repository.NoteQuery

typealias UnplannedTasks = NoteQuery.UnplannedTasks
