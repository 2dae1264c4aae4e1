package com.obnelor.reflog.features.note.dates;

import com.xiayihui.tools.R;

/**
 * Each constant pairs an icon drawable with a label string resource. CUSTOM is
 * declared before NO_DATE, the opposite of QuickDateSwitchMap.
 */
public enum QuickDate {
    TODAY(R.drawable.ic_today_black_24dp, R.string.generic_today),
    TOMORROW(R.drawable.ic_calendar_tomorrow_theme_24dp, R.string.generic_tomorrow),
    NEXT_WEEK(R.drawable.ic_calendar_arrow_right_theme_24dp, R.string.generic_next_week),
    CUSTOM(R.drawable.ic_calendar_settings_theme_24dp, R.string.generic_custom),
    NO_DATE(R.drawable.ic_calendar_remove_theme_24dp, R.string.generic_no_date);

    private final int iconRes;
    private final int labelRes;

    QuickDate(int iconRes, int labelRes) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getLabelRes() {
        return labelRes;
    }
}
