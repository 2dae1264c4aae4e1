/*
 * Cursor helpers: the OrNull variants return null when the column is SQL NULL or holds another
 * type, while the name-based helpers look up the index by name and copy values into ContentValues.
 */
package com.obnelor.reflog.database

import android.content.ContentValues
import android.database.Cursor

fun Cursor.getIntOrNull(columnIndex: Int): Int? {
    if (isNull(columnIndex)) {
        return null
    }

    return if (getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
        getInt(columnIndex)
    } else {
        null
    }
}

fun Cursor.getStringOrNull(columnIndex: Int): String? {
    if (isNull(columnIndex)) {
        return null
    }

    return if (getType(columnIndex) == Cursor.FIELD_TYPE_STRING) {
        getString(columnIndex)
    } else {
        null
    }
}

/**
 * Unlike the OrNull helpers, there is no null or type check here.
 */
fun Cursor.int(column: String): Int {
    return getInt(getColumnIndex(column))
}

fun ContentValues.putInt(cursor: Cursor, column: String) {
    put(column, cursor.int(column))
}

fun ContentValues.putString(cursor: Cursor, column: String) {
    put(column, cursor.string(column))
}

fun Cursor.string(column: String): String {
    return getString(getColumnIndex(column))
}
