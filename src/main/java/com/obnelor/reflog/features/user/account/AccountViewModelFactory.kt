/*
 * Lets ViewModelProvider build an AccountViewModel, returning one for any requested class through
 * an unchecked cast.
 */
package com.obnelor.reflog.features.user.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AccountViewModelFactory: ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AccountViewModel() as T
    }
}
