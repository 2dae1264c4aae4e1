/*
 * Base screen fragment that is its own CoroutineScope, bound to the view's lifetime rather than
 * the fragment's. A new SupervisorJob is made in onViewCreated and cancelled in onDestroyView, and
 * the subscriptions added through addSubscription are cleared at the same point. Every resume
 * reports the screen to the app event bus.
 */
package com.obnelor.reflog.base

import android.os.Bundle
import android.view.View
import app.router.ScreenFragment
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.events.SubscriptionBag
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment: ScreenFragment(), CoroutineScope {

    private val subscriptions: SubscriptionBag = SubscriptionBag()

    override fun isBackNavigable(): Boolean = true

    override fun isPopEnabled(): Boolean = true

    /**
     * It is lateinit, so launching a coroutine before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var job: Job

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        ReflogApp.instance.eventBus.trackScreen(requireActivity(), getScreenName(), javaClass.simpleName)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A cancelled job cannot be reused, so each new view, for example after a return from the
        // back stack, gets a fresh job.
        job = SupervisorJob()
        onViewReady()
    }

    protected open fun onViewReady() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends both view-bound resources, the bus subscriptions and every coroutine launched in
        // this scope.
        subscriptions.clear()
        job.cancel()
    }

    open fun getMenuItems(): List<AppBarOption>? {
        return null
    }

    open fun onOptionSelected(option: String, view: View) {

    }

    fun addSubscription(unsubscribe: () -> Unit) {
        subscriptions.add(unsubscribe)
    }

    abstract fun getScreenName(): String

    fun canShowUi(): Boolean {
        // Returns false when the fragment is detached, its activity is finishing, or the fragment
        // is being removed.
        val activity = activity ?: return false
        if (activity.isFinishing) {
            return false
        }

        return !isRemoving
    }
}
