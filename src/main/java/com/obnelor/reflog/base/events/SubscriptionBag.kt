package com.obnelor.reflog.base.events

/**
 * Holds unsubscribe functions; clear() calls each one once and forgets them.
 */
class SubscriptionBag {

    private val subscriptions = ArrayList<() -> Unit>()

    fun add(unsubscribe: () -> Unit) {
        subscriptions.add(unsubscribe)
    }

    fun clear() {
        val current = ArrayList(subscriptions)
        subscriptions.clear()
        current.forEach { it() }
    }
}
