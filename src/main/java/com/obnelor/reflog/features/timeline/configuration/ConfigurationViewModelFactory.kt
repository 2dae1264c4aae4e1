/*
 * Builds a ConfigurationViewModel backed by SharedPreferencesSettings on the app instance,
 * whatever class is requested, through an unchecked cast.
 */
package com.obnelor.reflog.features.timeline.configuration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.settings.SharedPreferencesSettings

class ConfigurationViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ConfigurationViewModel(SharedPreferencesSettings(ReflogApp.instance)) as T
    }
}
