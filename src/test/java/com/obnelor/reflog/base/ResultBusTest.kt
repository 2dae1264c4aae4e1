/*
 * Checks ResultBus through its several accessors, which the tests expect to reach one bus. A
 * result posted before anyone subscribes is held for the first subscriber, finish drops a held
 * result, and subscribe returns a function that ends the subscription. Each test uses its own key
 * because all of them reach the same bus.
 */
package com.obnelor.reflog.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ResultBusTest {

    @Test
    fun resultPostedUnderOneNameReachesSubscriberUnderAnother() {
        val received = mutableListOf<Any>()
        // Posted before anyone listens, as a screen does before going back.
        ResultBus.shared.post("test_select_bookmark", AnalyticsParams.of("bookmark-1"))

        // The subscriber is expected to get the held bookmark-1 first, then bookmark-2 as it is
        // posted, each as the plain value passed to AnalyticsParams.of.
        val unsubscribe = ResultBus.instance.subscribe("test_select_bookmark") { received.add(it) }
        ResultBus.getDefault().post("test_select_bookmark", AnalyticsParams.of("bookmark-2"))
        unsubscribe()

        assertEquals(listOf("bookmark-1", "bookmark-2"), received)
    }

    @Test
    fun finishedResultNeverReachesLaterSubscriber() {
        val received = mutableListOf<Any>()
        ResultBus.getShared().post("test_theme_id", AnalyticsParams.of(7))
        ResultBus.getInstance().finish("test_theme_id")

        // The trailing () unsubscribes at once, so only a result delivered during subscribe could
        // land in received.
        ResultBus.default.subscribe("test_theme_id") { received.add(it) }()

        assertTrue(received.isEmpty())
    }

    @Test
    fun finishingAnEmptyKeyHidesItsMarkerAndLetsTheNextResultThrough() {
        val received = mutableListOf<Any>()
        ResultBus.shared.finish("test_empty_key")
        ResultBus.shared.subscribe("test_empty_key") { }() // creates the key, nobody listens
        // A second finish on a key that holds no result must not stop the next post from reaching
        // a subscriber.
        ResultBus.shared.finish("test_empty_key")

        ResultBus.shared.post("test_empty_key", AnalyticsParams.of(true))
        ResultBus.instance().subscribe("test_empty_key") { received.add(it) }()

        assertEquals(listOf<Any>(true), received)
    }
}
