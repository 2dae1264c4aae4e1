package com.obnelor.reflog.features.tags.select

import com.obnelor.reflog.base.events.TransientEvent

/**
 * Asks the tag list to close.
 */
object TransientOneShot : TransientEvent
