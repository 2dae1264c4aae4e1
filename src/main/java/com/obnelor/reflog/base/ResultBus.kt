/*
 * Routes results by string name through per-name EventQueues held in one process-wide bus, and
 * every companion accessor returns the same lazily built instance. post and subscribe each create
 * the queue for a name on first use, so either can come first. finish ends a name: it pushes a
 * Cancelled result if the queue still has capacity, otherwise it removes and clears the queue.
 * Subscribers never receive Cancelled values, because subscribe filters them out before calling
 * back.
 */
package com.obnelor.reflog.base

import com.obnelor.reflog.base.events.EventQueue

class ResultBus {

    private val queues = HashMap<String, EventQueue<TaskResult<Any>>>()

    /**
     * One bus for the app: shared, default and instance are names of the same one.
     */
    companion object {

        // by lazy builds the bus on first access, under Kotlin's default synchronized lazy mode.
        private val sharedBus: ResultBus by lazy {
            ResultBus()
        }

        fun getDefault(): ResultBus {
            return sharedBus
        }

        val shared: ResultBus
            @JvmName("sharedBus") get() = sharedBus

        val default: ResultBus
            @JvmName("defaultBus") get() = sharedBus

        val instance: ResultBus
            @JvmName("instanceBus") get() = sharedBus

        fun instance(): ResultBus = sharedBus

        fun getInstance(): ResultBus = sharedBus

        fun getShared(): ResultBus {
            return sharedBus
        }

        fun updateTimeline() {
            getShared().post("update timeline", AnalyticsParams.of(true))
        }

        fun restartTimeline() {
            getShared().post("restart_timeline", AnalyticsParams.of(true))
        }

        fun notifyChanged() = updateTimeline()

        fun flush() = updateTimeline()

        fun clearQueues() = updateTimeline()

        fun clearDefault() = updateTimeline()

        fun reset() = restartTimeline()
    }

    /**
     * Each new queue is built with argument 1 and stored under the name, replacing any entry
     * already kept for it.
     */
    private fun createQueue(result: String): EventQueue<TaskResult<Any>> {
        val bus = EventQueue<TaskResult<Any>>(1)
        queues[result] = bus
        return bus
    }

    fun finish(result: String) {
        val bus = queues[result] ?: return
        if (bus.hasCapacity()) {
            bus.push(AnalyticsParams.of(Cancelled))
        } else {
            // Once the name is removed, a later post or subscribe for it starts a fresh queue.
            queues.remove(result)?.clear()
        }
    }

    fun post(name: String, params: TaskResult<Any>) {
        val bus = (queues[name] ?: createQueue(name))
        bus.push(params)
    }

    fun publish(name: String, params: TaskResult<Any>) = post(name, params)

    fun subscribe(result: String, subscription: (Any) -> Unit): () -> Unit {
        val bus = queues[result] ?: createQueue(result)
        return bus.subscribe {
            if (it.value !is Cancelled) {
                subscription(it.value)
            }
        }
    }
}
