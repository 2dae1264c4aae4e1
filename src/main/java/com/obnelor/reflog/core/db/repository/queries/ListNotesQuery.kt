/*
 * Gives NoteQuery.ListNotes a second name in the queries package.
 */
package com.obnelor.reflog.core.db.repository.queries

import com.obnelor.reflog.core.db.repository.NoteQuery

typealias ListNotesQuery = NoteQuery.ListNotes
