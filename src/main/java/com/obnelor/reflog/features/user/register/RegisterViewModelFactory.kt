/*
 * Creates the register view model backed by the shared user session store, casting it unchecked to
 * whatever type is requested.
 */
package com.obnelor.reflog.features.user.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.features.user.UserSessionStore

class RegisterViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return RegisterViewModel(UserSessionStore.getInstance()) as T
    }
}
