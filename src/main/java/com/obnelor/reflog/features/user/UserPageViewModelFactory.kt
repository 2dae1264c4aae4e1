/*
 * Returns a new UserPageViewModel for any requested class, using an unchecked cast to T.
 */
package com.obnelor.reflog.features.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class UserPageViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return UserPageViewModel() as T
    }
}
