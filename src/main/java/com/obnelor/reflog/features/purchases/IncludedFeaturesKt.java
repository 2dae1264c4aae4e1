/*
 * Builds a new list of seven feature texts on each call: the six texts spread across all AddOn
 * items, in a different order, followed by a note that future add-ons are included.
 */
package com.obnelor.reflog.features.purchases;

import app.ui.util.TextUtilsKt;
import app.ui.util.UiText;
import com.xiayihui.tools.R;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class IncludedFeaturesKt {
    public static final List<UiText> includedFeatures() {
        return CollectionsKt.listOf(TextUtilsKt.resourceText(R.string.banner_reminders_intro_title), TextUtilsKt.resourceText(R.string.notification_channel_task_reminders_name), TextUtilsKt.resourceText(R.string.generic_projects), TextUtilsKt.resourceText(R.string.repeating_tasks), TextUtilsKt.resourceText(R.string.calendar_sync_screen_name), TextUtilsKt.resourceText(R.string.generic_themes_title), TextUtilsKt.resourceText(R.string.future_addons_included));
    }
}
