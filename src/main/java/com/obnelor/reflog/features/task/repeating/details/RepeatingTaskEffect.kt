package com.obnelor.reflog.features.task.repeating.details

import app.ui.util.UiText
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.task.repeating.RepeatingTask2

/**
 * One-off results of the repeating task editor.
 */
sealed class RepeatingTaskEffect : TransientEvent {
    object ConfirmDiscard : RepeatingTaskEffect()
    object ConfirmUpdate : RepeatingTaskEffect()
    object Exit : RepeatingTaskEffect()
    object ReloadAndExit : RepeatingTaskEffect()
    object Finished : RepeatingTaskEffect()
    object NotFound : RepeatingTaskEffect()
    data class Created(val task: RepeatingTask2) : RepeatingTaskEffect()

    /**
     * field names what is wrong: "title", or the repetition.
     */
    data class ShowError(val message: UiText, val field: String) : RepeatingTaskEffect()
}
