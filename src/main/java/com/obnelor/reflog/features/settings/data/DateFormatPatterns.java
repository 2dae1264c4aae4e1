/*
 * Holds the fixed list of selectable date-time format patterns.
 */
package com.obnelor.reflog.features.settings.data;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DateFormatPatterns {

    /**
     * Pattern letters follow standard Java date format syntax: MMMM is the full month name, HH is
     * the 24-hour clock, and hh with a is the 12-hour clock with an AM/PM marker.
     */
    private static final List<String> FORMATS = CollectionsKt.listOf(new String[]{"MMMM dd, yyyy - HH:mm",
            "MMMM dd, yyyy - hh:mm a",
            "yyyy MM dd",
            "yyyy MM dd - HH:mm",
            "yyyyMMdd",
            "yyMMdd"});

    /**
     * Returns the same list instance on every call.
     */
    public static final List<String> getFormats() {
        return FORMATS;
    }
}
