/*
 * One-off export results: a CSV file to share, or an export error.
 */
package com.obnelor.reflog.features.settings.data

import com.obnelor.reflog.base.events.TransientEvent

sealed class ExportEvent: TransientEvent {
    data class ShareFile(val filename: String): ExportEvent()

    object CsvErrorEvent: ExportEvent()
}
