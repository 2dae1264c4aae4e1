package com.obnelor.reflog.core.networking.model

/** A pulled item that carries its reminders. */
interface HasReminders {
    val reminders: List<NoteReminder>?
}
