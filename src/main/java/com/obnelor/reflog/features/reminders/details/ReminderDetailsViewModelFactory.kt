/*
 * Supplies the reminder editor's RemindersViewModel, built on a database reminder repository, an
 * alarm manager, the app's event bus and the journey tracker.
 */
package com.obnelor.reflog.features.reminders.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.features.reminders.ReminderAlarmManager
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker

class ReminderDetailsViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val app = ReflogApp.getInstance()
        // The alarm manager keeps the application instance as its context.
        return RemindersViewModel(
            DbReminderRepository.create(),
            ReminderAlarmManager(app),
            app.eventBus,
            UserJourneyTracker.instance
        ) as T
    }
}
