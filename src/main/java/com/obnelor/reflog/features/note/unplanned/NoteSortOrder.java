/*
 * List sort options, each holding a numeric code, a title string for the sorted field and a
 * description string for the direction. Every title is shared by an ascending and a descending
 * constant, so the description is what tells a pair apart.
 */
package com.obnelor.reflog.features.note.unplanned;

import com.xiayihui.tools.R;

public enum NoteSortOrder {
    CREATED_DESC(0, R.string.list_sort_created, R.string.sort_new_old, "created_desc"),
    CREATED_ASC(1, R.string.list_sort_created, R.string.sort_old_new, "created_asc"),
    PRIORITY_DESC(2, R.string.list_sort_priority, R.string.sort_high_low, "priority_desc"),
    PRIORITY_ASC(3, R.string.list_sort_priority, R.string.sort_low_high, "priority_asc"),
    ALPHABET_ASC(5, R.string.list_sort_order_alphabet, R.string.sort_alphabetical_asc, "alphabet_asc"),
    ALPHABET_DESC(6, R.string.list_sort_order_alphabet, R.string.sort_alphabetical_desc, "alphabet_desc"),
    DUE_DATE_ASC(7, R.string.generic_due_date, R.string.sort_old_new, "due_date_asc"),
    DUE_DATE_DESC(8, R.string.generic_due_date, R.string.sort_new_old, "due_date_desc");

    /**
     * Codes are not ordinals: no constant uses 4, so from ALPHABET_ASC on the code is one above
     * the ordinal (ALPHABET_ASC has ordinal 4, code 5).
     */
    private final int code;

    private final int descRes;

    private final int titleRes;

    NoteSortOrder(int code, int titleRes, int descRes, String key) {
        this.code = code;
        this.titleRes = titleRes;
        this.descRes = descRes;
    }

    public final int getDescRes() {
        return this.descRes;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    public final int getCode() {
        return this.code;
    }
}
