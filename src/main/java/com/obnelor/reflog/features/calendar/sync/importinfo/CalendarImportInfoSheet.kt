/*
 * Shows a "how it works" bottom sheet for calendar import. Five messages are turned into strings
 * and handed to an InfoBottomSheet, and a call-to-action title is added only on request.
 */
package com.obnelor.reflog.features.calendar.sync.importinfo

import android.content.Context
import app.ui.util.resourceText
import app.ui.util.literalText
import app.ui.util.textToString
import com.obnelor.reflog.widgets.bottomsheet.InfoBottomSheet
import com.xiayihui.tools.R

class CalendarImportInfoSheet(private val context: Context, private val ctaCallback: () -> Unit) {
    /**
     * Built once per instance and reused by every showImportInfo call. It stays open when an item
     * is tapped, and it receives ctaCallback directly.
     */
    private val infoSheet = InfoBottomSheet(context, dismissOnItemClicked = false, ctaCallback)

    fun showImportInfo(withCta: Boolean) {
        val msgs = listOf(
            resourceText(R.string.calendar_import_info1),
            resourceText(R.string.calendar_import_info2),
            resourceText(R.string.calendar_import_info3),
            resourceText(R.string.calendar_import_info4),
            literalText(context.getString(R.string.calendar_import_info5, "Office 365, Outlook"))
        )

        infoSheet.show(
            title = context.getString(R.string.generic_how_it_works),
            nodes = msgs.map {
                it.textToString(context)
            },
            ctaTitle = if (withCta) context.getString(R.string.import_calendar_cta) else null
        )
    }
}
