/*
 * Creates a ResetPasswordViewModel with no arguments for whatever class is requested and casts it
 * to that type.
 */
package com.obnelor.reflog.features.user.password.reset

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ResetPasswordViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ResetPasswordViewModel() as T
    }
}
