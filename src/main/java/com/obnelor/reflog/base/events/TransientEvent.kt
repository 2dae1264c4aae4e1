package com.obnelor.reflog.base.events

/**
 * A one-off event a view model hands to its screen (snackbars, navigation, dialogs).
 */
interface TransientEvent
