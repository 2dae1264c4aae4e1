/*
 * Sort helpers for unplanned lists: they convert a NoteSortOrder to the board SortOrder, to label
 * text, and from a stored index.
 */
package com.obnelor.reflog.features.note.unplanned

import android.content.Context
import com.obnelor.reflog.features.board.SortOrder
import com.obnelor.reflog.features.board.sortNotes
import com.obnelor.reflog.features.board.toSortOrder
import com.obnelor.reflog.features.note.Note2
import java.util.Locale

fun List<Note2>.sortWithOrder(sortMode: NoteSortOrder, locale: Locale): List<Note2> {
    // Delegates to the board sortNotes after converting the order through its code.
    return sortNotes(this, sortMode.toListSortMode(), locale)
}

fun NoteSortOrder.toText(context: Context): String {
    // A descRes of 0 means there is no description. Otherwise the label reads "Title
    // (Description)", with two spaces before the parenthesis.
    return if (descRes == 0) {
        context.getString(titleRes)
    } else {
        "${context.getString(titleRes)}  (${context.getString(descRes)})"
    }
}

fun NoteSortOrder.toListSortMode(): SortOrder {
    return toSortOrder(this.code)
}

/**
 * Index 4, negative indices and anything above 8 fall back to CREATED_DESC. For example, both 4
 * and 9 give CREATED_DESC.
 */
fun fromSortIndex(index: Int): NoteSortOrder {
    return when (index) {
        0 -> NoteSortOrder.CREATED_DESC
        1 -> NoteSortOrder.CREATED_ASC
        2 -> NoteSortOrder.PRIORITY_DESC
        3 -> NoteSortOrder.PRIORITY_ASC
        5 -> NoteSortOrder.ALPHABET_ASC
        6 -> NoteSortOrder.ALPHABET_DESC
        7 -> NoteSortOrder.DUE_DATE_ASC
        8 -> NoteSortOrder.DUE_DATE_DESC
        else -> NoteSortOrder.CREATED_DESC
    }
}
