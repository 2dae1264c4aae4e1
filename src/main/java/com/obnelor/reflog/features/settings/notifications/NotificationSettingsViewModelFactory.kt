/*
 * Builds the notification settings view model on the shared NotificationRepository instance and
 * ignores the requested class, so the unchecked cast holds only for NotificationSettingsViewModel.
 */
package com.obnelor.reflog.features.settings.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.notifications.NotificationRepository

class NotificationSettingsViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NotificationSettingsViewModel(NotificationRepository.getInstance()) as T
    }
}
