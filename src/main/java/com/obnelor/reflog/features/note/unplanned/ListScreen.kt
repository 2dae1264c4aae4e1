/*
 * Describes a screen that lists unplanned notes: its kind, title, analytics name, optional
 * subtitle and params. Params default to an empty map and the subtitle to null.
 */
package com.obnelor.reflog.features.note.unplanned

import android.content.Context

interface ListScreen {
    val type: UnplannedKind

    fun getParams(): Map<String, Any> {
        return emptyMap()
    }

    fun getTitle(context: Context): String

    fun getSubtitle(context: Context): String? {
        return null
    }

    val analyticsName: String
}
