/*
 * Lets ViewModelProvider build a RepeatingTaskViewModel, which it creates with no arguments.
 */
package com.obnelor.reflog.features.task.repeating.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RepeatingTaskStateViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RepeatingTaskViewModel() as T
    }
}
