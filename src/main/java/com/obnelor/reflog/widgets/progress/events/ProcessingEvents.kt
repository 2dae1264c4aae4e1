package com.obnelor.reflog.widgets.progress.events

import com.obnelor.reflog.widgets.processing.ProcessingEvent

/** The events of widgets.processing.ProcessingEvent under the names some view models import. */
typealias ProcessingStarted = ProcessingEvent.ProcessingStarted

typealias ProcessingFinished = ProcessingEvent.ProcessingFinished
