package com.obnelor.reflog.base.events

import java.util.ArrayDeque

/**
 * Delivers each pushed value to the current subscribers. A value pushed while nobody is
 * subscribed waits in the queue (at most [capacity] values, the oldest giving way) and goes to
 * the next subscriber; a delivered value leaves the queue.
 */
class EventQueue<T>(private val capacity: Int = DEFAULT_CAPACITY) {

    private val pending = ArrayDeque<T>()
    private val subscribers = ArrayList<(T) -> Unit>()

    fun hasCapacity(): Boolean {
        return pending.size < capacity
    }

    fun push(value: T) {
        if (subscribers.isEmpty()) {
            if (pending.size >= capacity) {
                pending.pollFirst()
            }
            pending.addLast(value)
            return
        }
        deliver(value)
    }

    fun publish(value: T) {
        push(value)
    }

    /**
     * Returns the unsubscribe function. Values waiting in the queue are delivered at once.
     */
    fun subscribe(subscription: (T) -> Unit): () -> Unit {
        subscribers.add(subscription)
        while (pending.isNotEmpty() && subscribers.contains(subscription)) {
            deliver(pending.pollFirst() as T)
        }
        return {
            subscribers.remove(subscription)
        }
    }

    fun observe(subscription: (T) -> Unit): () -> Unit {
        return subscribe(subscription)
    }

    /**
     * Drops the waiting values and the subscribers.
     */
    fun clear() {
        pending.clear()
        subscribers.clear()
    }

    private fun deliver(value: T) {
        // A copy, so a subscriber may unsubscribe or clear while it is called.
        for (subscriber in ArrayList(subscribers)) {
            subscriber(value)
        }
    }

    companion object {
        const val DEFAULT_CAPACITY = 16
    }
}
