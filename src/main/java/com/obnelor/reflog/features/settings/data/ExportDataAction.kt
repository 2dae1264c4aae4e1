/*
 * Defines the actions the export screen sends to its view model: loading, exporting a CSV, and
 * editing the date range, the tag filter and the date format.
 */
package com.obnelor.reflog.features.settings.data

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.entity.MiniTag
import org.threeten.bp.LocalDate

sealed class ExportDataAction: Action {
    object LoadAction: ExportDataAction()

    object ExportCsvAction: ExportDataAction()

    /**
     * When beforeMode is true the date sets the upper bound, and when it is false it sets the
     * lower bound.
     */
    data class SelectDate(val date: LocalDate, val beforeMode: Boolean): ExportDataAction()

    data class RemoveDate(val beforeMode: Boolean): ExportDataAction()

    data class RemoveTag(val tag: MiniTag): ExportDataAction()

    data class SelectDateFormat(val index: Int): ExportDataAction()

    data class UpdateTags(val tags: Set<MiniTag>): ExportDataAction()
}
