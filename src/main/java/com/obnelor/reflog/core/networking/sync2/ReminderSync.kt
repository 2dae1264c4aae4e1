package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.core.networking.model.ReminderGetResponse
import com.obnelor.reflog.features.reminders.toModel

/**
 * Reminders: saves pulled reminders (replacing the local copy, which reschedules its alarm) and
 * removes the ones deleted on the server.
 */
class ReminderSync private constructor() : ItemSync<ReminderGetResponse>("reminders", ReminderGetResponse::class.java) {

    override fun save(response: ReminderGetResponse): GetResult {
        val repository = DbReminderRepository.create()
        var count = response.reminders.count { repository.replaceReminder(it.reminder.toModel(), null) }
        response.deletedIds?.takeIf { it.isNotEmpty() }?.let {
            count += repository.deleteReminders(it, false).size
        }
        val syncedAt = response.reminders.mapNotNull { it.reminder.syncedAt }
        return GetResult(count, syncedAt.maxOrNull(), syncedAt.minOrNull(), null)
    }

    companion object {
        val instance: ReminderSync by lazy { ReminderSync() }
    }
}
