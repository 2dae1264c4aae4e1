/*
 * Checks that the reminder editor refuses a schedule whose end falls before its start. The test
 * builds an `Editor` and dispatches repeat-panel actions to set both dates. It then submits and
 * reads the one validation error the view model posted into the editor's `effects` list.
 */
package com.obnelor.reflog.features.reminders

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.ui.util.textToString
import com.obnelor.reflog.features.reminders.details.ReminderEffect
import com.obnelor.reflog.features.reminders.repeat.RepeatPanel
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
class ReminderValidatorTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Polls until a `ValidationError` is among the collected effects; `single()` then fails the
     * test if more than one was posted.
     */
    private fun errorOf(editor: Editor): ReminderEffect.ValidationError {
        waitUntil { editor.effects.any { it is ReminderEffect.ValidationError } }
        return editor.effects.filterIsInstance<ReminderEffect.ValidationError>().single()
    }

    @Test
    fun reminderEndingBeforeItsStartIsRefused() {
        val editor = Editor()
        val start = LocalDate.now().plusDays(5)
        editor.viewModel.dispatch(RepeatPanel.Action.UpdateStartTime(start))
        // The end is two days before the start, at midnight in the system zone: with the start 5
        // days ahead, the end is 3 days ahead.
        editor.viewModel.dispatch(RepeatPanel.Action.UpdateEndTime(start.minusDays(2).atTime(LocalTime.MIDNIGHT).atZone(ZoneId.systemDefault())))
        editor.submit("Pay rent")

        val error = errorOf(editor)
        assertEquals(context.getString(R.string.reminder_save_error_end_before_start), error.message.textToString(context))
    }
}
