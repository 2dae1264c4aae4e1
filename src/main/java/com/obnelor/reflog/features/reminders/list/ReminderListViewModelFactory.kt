/*
 * ViewModel factory that builds a ReminderViewModel whatever modelClass is requested. It wires in
 * a database reminder repository, reminder actions bound to the app instance, and the app's event
 * bus.
 */
package com.obnelor.reflog.features.reminders.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.features.reminders.ContextReminderActions

class ReminderListViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReminderViewModel(
                DbReminderRepository.create(),
                ContextReminderActions(ReflogApp.getInstance()),
                ReflogApp.getInstance().eventBus) as T
    }
}
