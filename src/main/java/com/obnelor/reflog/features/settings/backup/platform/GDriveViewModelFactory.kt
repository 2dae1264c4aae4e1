/*
 * Builds a GDriveSyncViewModel from the application instance, UserJourneyTracker.instance and
 * SharedPreferencesSettings, ignoring modelClass and casting the result to T unchecked.
 */
package com.obnelor.reflog.features.settings.backup.platform

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker

class GDriveViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GDriveSyncViewModel(GoogleLoginProvider(ReflogApp.instance), UserJourneyTracker.instance, SharedPreferencesSettings(ReflogApp.instance)) as T
    }
}
