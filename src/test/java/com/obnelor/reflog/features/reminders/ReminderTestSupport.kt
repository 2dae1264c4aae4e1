package com.obnelor.reflog.features.reminders

import android.os.Looper
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.reminders.details.ReminderActions
import com.obnelor.reflog.features.reminders.details.ReminderDetailsViewModelFactory
import com.obnelor.reflog.features.reminders.details.RemindersViewModel
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.DayOfWeek

/**
 * Runs the main looper until the condition holds (the view models and repositories finish their
 * work on other threads).
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met")
}

/**
 * The reminder editor's view model, with the effects it posts.
 */
class Editor {
    val viewModel: RemindersViewModel = ReminderDetailsViewModelFactory().create(RemindersViewModel::class.java)
    val effects = mutableListOf<TransientEvent>()

    init {
        viewModel.subscribe { effects.add(it) }
        viewModel.dispatch(ReminderActions.Load(DayOfWeek.MONDAY, null, null))
    }

    fun submit(title: String) {
        viewModel.dispatch(ReminderActions.Submit(title, "", WeeklyRepeat.createDefault(), false))
    }
}
