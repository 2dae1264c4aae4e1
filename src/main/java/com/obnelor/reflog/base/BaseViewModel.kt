package com.obnelor.reflog.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.EventQueue
import com.obnelor.reflog.base.events.SubscriptionBag
import com.obnelor.reflog.base.events.TransientEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayDeque
import java.util.Deque

abstract class BaseViewModel<STATE>: ViewModel() {

    private val subscriptions = SubscriptionBag()
    private val eventQueue = EventQueue<TransientEvent>()

    private val pendingActions: Deque<Action> = ArrayDeque()
    private val pendingEvents: Deque<TransientEvent> = ArrayDeque()

    abstract fun observeState(owner: LifecycleOwner, observe: (STATE) -> Unit)

    protected abstract fun handleAction(action: Action)

    /**
     * Polls in FIFO order until empty. A dispatch made inside handleAction drains again from
     * within that call, so the new action runs before the outer call returns.
     */
    private fun drainActions() {
        while (pendingActions.isNotEmpty()) {
            val action = pendingActions.pollFirst()
            if (action != null) {
                handleAction(action)
            }
        }
    }

    // moves pending events into the queue only while it can still accept them
    private fun drainEvents() {
        // Events that do not fit stay in pendingEvents until a later postEvent or processEvents
        // finds room.
        while (pendingEvents.isNotEmpty() && eventQueue.hasCapacity()) {
            val event = pendingEvents.pollFirst()
            if (event != null) {
                eventQueue.push(event)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
        eventQueue.clear()
        pendingActions.clear()
    }

    protected fun addSubscription(subscription: () -> Unit) {
        subscriptions.add(subscription)
    }

    internal fun keepSubscription(subscription: () -> Unit) {
        addSubscription(subscription)
    }

    fun dispatch(action: Action) {
        pendingActions.add(action)
        drainActions()
    }

    protected fun postEvent(event: TransientEvent) {
        pendingEvents.add(event)
        drainEvents()
    }

    /**
     * Call this after consuming events so that held-back events reach the queue.
     */
    fun processEvents() {
        drainEvents()
    }

    fun getEventQueue(): EventQueue<TransientEvent> {
        return eventQueue
    }

    protected fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            block()
        }
    }

    /**
     * The action is dispatched only if block returns normally. It is skipped when the scope is
     * cancelled first.
     */
    protected fun <T> launchAndDispatch(block: suspend () -> T, action: (T) -> Action) {
        launch {
            dispatch(action(block()))
        }
    }

    /**
     * Returns null when nothing was launched.
     */
    protected fun launchIf(condition: Boolean, block: suspend CoroutineScope.() -> Unit): Job? {
        return if (condition) launch(block) else null
    }

    fun subscribe(subscription: (TransientEvent) -> Unit): () -> Unit {
        return eventQueue.subscribe(subscription)
    }
}
