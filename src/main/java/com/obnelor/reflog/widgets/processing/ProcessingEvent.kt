package com.obnelor.reflog.widgets.processing

import app.ui.util.UiText
import app.ui.util.resourceText
import com.obnelor.reflog.base.events.TransientEvent
import com.xiayihui.tools.R

/**
 * Posted by a view model around a long request; a bound ProcessingDialog shows while it runs and
 * shows the message, if any, when it finishes.
 */
sealed class ProcessingEvent : TransientEvent {

    object ProcessingStarted : ProcessingEvent()

    data class ProcessingFinished(val message: UiText? = null) : ProcessingEvent() {
        companion object {
            @JvmStatic
            fun error(): ProcessingFinished = ProcessingFinished(resourceText(R.string.ui_processing_error))

            @JvmField
            val Error = ErrorFactory
        }

        object ErrorFactory {
            @JvmStatic
            fun create(): ProcessingFinished = error()
        }
    }
}
