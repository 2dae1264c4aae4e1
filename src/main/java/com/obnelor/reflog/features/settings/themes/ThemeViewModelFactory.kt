/*
 * Returns a new ThemeSettingsViewModel for every request, unchecked-cast to whatever class was
 * asked for.
 */
package com.obnelor.reflog.features.settings.themes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ThemeViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ThemeSettingsViewModel() as T
    }
}
