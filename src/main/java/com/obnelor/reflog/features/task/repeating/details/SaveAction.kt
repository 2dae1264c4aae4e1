package com.obnelor.reflog.features.task.repeating.details

/**
 * Why the editor submits: the done button, the confirmation of an update that replaces the
 * future tasks, or leaving the screen.
 */
enum class SaveAction {
    SAVE_REQUESTED,
    SAVE_CONFIRMED,
    BACK_REQUESTED
}
