/*
 * Checks that creating a repeating task from the floating action button first emits a premium gate
 * effect. The view model comes from its factory and is subscribed so that every transient event is
 * collected. It is then given the create action for the given day. Idling the main looper lets the
 * event arrive before the list is returned.
 */
package com.obnelor.reflog.features.timeline.actions

import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.board.BoardItem
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class TimelineActionViewModelTest {

    private fun createAndCollect(mode: TimelineItemType, date: LocalDate): List<TransientEvent> {
        val viewModel = TimelineViewModelFactory().create(TimelineActionViewModel::class.java)
        val events = mutableListOf<TransientEvent>()
        viewModel.subscribe { events.add(it) }
        // The BoardItem carries only the date, with no time of day.
        viewModel.dispatch(TimelineActionEvent.CreateNewItemFab(mode, BoardItem.forDate(date, null)))
        ShadowLooper.idleMainLooper()
        return events
    }

    @Test
    fun repeatingTaskPassesThePurchaseGateFirst() {
        val events = createAndCollect(TimelineItemType.REPEATING_TASK, LocalDate.now())

        // single() also fails if any other event came along with the gate.
        assertTrue(events.single() is TimelineActionEffect.PremiumGate)
    }
}
