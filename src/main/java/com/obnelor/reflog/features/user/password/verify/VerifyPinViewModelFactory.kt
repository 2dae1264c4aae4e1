/*
 * Builds a VerifyPinViewModel whatever class is requested, returning it through an unchecked cast
 * to that type.
 */
package com.obnelor.reflog.features.user.password.verify

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VerifyPinViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return VerifyPinViewModel() as T
    }
}
