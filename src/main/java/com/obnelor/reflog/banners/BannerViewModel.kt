/*
 * Turns BannerEvents into BannerState held in LiveData and into repository calls. Load, Cta,
 * Dismiss and Shown run in viewModelScope, so they are cancelled when the ViewModel is cleared.
 * That scope runs on the main thread, which LiveData's value setter requires. Each state change
 * copies the current state, keeping the fields the event does not touch. The factory hands one
 * BannerLogger to both the repository and the eligibility resolver, so both work from the same
 * history.
 */
package com.obnelor.reflog.banners

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Banners
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import kotlinx.coroutines.launch

/**
 * Loads the banner of one category and reports what the user does with it. A banner is reported
 * as displayed once per ViewModel.
 */
class BannerViewModel(private val repository: BannersRepository) : ViewModel() {

    /**
     * Starts with a default BannerState, so the value is non-null until something clears it;
     * current() still guards against null.
     */
    private val state = MutableLiveData(BannerState())
    /**
     * Ids already passed to repository.displayed by this instance. The set is not persisted, so a
     * new ViewModel reports each banner again.
     */
    private val reported = HashSet<String>()

    fun observe(owner: LifecycleOwner, observer: (BannerState?) -> Unit) {
        state.observe(owner) { observer(it) }
    }

    private fun current() = state.value ?: BannerState()

    fun onEvent(event: BannerEvent) {
        when (event) {
            is BannerEvent.Load -> viewModelScope.launch {
                val banner = repository.loadBanner(event.category)
                // initialized is set even when banner is null, so a finished load with nothing to
                // show differs from the initial state.
                state.value = current().copy(initialized = true, category = event.category, banner = banner)
                // No banner to show: the area is free for a waiting prompt.
                if (banner == null) Banners.getInstance().publish()
            }
            is BannerEvent.Cta -> viewModelScope.launch {
                // The banner is hidden before the repository call, so the UI changes even if the
                // tap handling suspends or throws.
                state.value = current().copy(banner = null)
                event.router?.let { repository.tapped(event.banner, it) }
            }
            is BannerEvent.Dismiss -> viewModelScope.launch {
                state.value = current().copy(banner = null)
                repository.dismissed(event.banner)
            }
            is BannerEvent.Shown -> viewModelScope.launch {
                // add returns false for an id already in the set, so repeated Shown events for one
                // banner call displayed only once.
                if (reported.add(event.banner.id)) {
                    repository.displayed(event.banner)
                }
            }
            is BannerEvent.AppBarOffset -> {
                // Only a real change is written, so repeated events with the same value do not
                // notify observers.
                if (current().fullyExpanded != event.fullyExpanded) {
                    state.value = current().copy(fullyExpanded = event.fullyExpanded)
                }
            }
        }
    }
}

class BannerViewModelFactory : ViewModelProvider.Factory {

    /**
     * The cast is unchecked: whatever class is requested, a BannerViewModel is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val context = ReflogApp.requireInstance()
        val logger = BannerLogger(context)
        return BannerViewModel(
            AppBannersRepository(
                logger,
                BannerEligibilityResolver(logger, UserJourneyTracker.instance),
                BannerActionResolver()
            )
        ) as T
    }
}
