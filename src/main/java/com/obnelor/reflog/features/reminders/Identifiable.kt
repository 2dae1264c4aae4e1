/*
 * Exposes the integer request code that keys a reminder's alarm broadcast.
 */
package com.obnelor.reflog.features.reminders

interface Identifiable {
    val broadcastId: Int
}
