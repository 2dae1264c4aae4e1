/*
 * Ignores the requested class and always returns a new CreatePasswordViewModel through an
 * unchecked cast.
 */
package com.obnelor.reflog.features.user.password.create

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CreatePasswordViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CreatePasswordViewModel() as T
    }
}
