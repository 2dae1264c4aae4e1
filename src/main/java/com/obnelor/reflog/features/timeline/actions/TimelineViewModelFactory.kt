/*
 * Builds the timeline action view model from a new repository and the shared UserJourneyTracker
 * instance, whatever modelClass is passed.
 */
package com.obnelor.reflog.features.timeline.actions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker

class TimelineViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The suppression is needed because the built TimelineActionViewModel is cast to the
        // generic T.
        @Suppress("UNCHECKED_CAST")
        return TimelineActionViewModel(
                TimelineActionsRepository(),
                UserJourneyTracker.getInstance()
        ) as T
    }

}
