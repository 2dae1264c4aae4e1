/*
 * Always returns a new LoginSyncViewModel, cast to whatever class the provider asked for.
 */
package com.obnelor.reflog.features.user.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LoginSyncViewModelFactory: ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginSyncViewModel() as T
    }
}
