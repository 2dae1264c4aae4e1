/*
 * Purchasable add-ons, each with its own product key, a title string, the product keys that unlock
 * it and the feature texts it brings. Every keys list is the add-on's own key followed by
 * "addon_pack_all", so the pack key matches all five add-ons. These key strings are the same ones
 * ProductCatalog.allSkus lists, so renaming one means changing both places.
 */
package com.obnelor.reflog.features.purchases;

import app.ui.util.TextUtilsKt;
import app.ui.util.UiText;
import com.xiayihui.tools.R;
import kotlin.collections.CollectionsKt;

import java.util.List;

public enum AddOn {
    THEMES("themes", R.string.generic_themes_title, CollectionsKt.listOf("themes", "addon_pack_all"), CollectionsKt.listOf(TextUtilsKt.resourceText(R.string.generic_themes_title))),
    REMINDERS("reminders", R.string.generic_reminders_title, CollectionsKt.listOf("reminders", "addon_pack_all"), CollectionsKt.listOf(TextUtilsKt.resourceText(R.string.banner_reminders_intro_title), TextUtilsKt.resourceText(R.string.notification_channel_task_reminders_name))),
    ORGANIZER("organizer", R.string.addon_organizer_title, CollectionsKt.listOf("organizer", "addon_pack_all"), CollectionsKt.listOf(TextUtilsKt.resourceText(R.string.generic_projects))),
    CALENDAR("calendar", R.string.addon_calendar_title, CollectionsKt.listOf("calendar", "addon_pack_all"), CollectionsKt.listOf(TextUtilsKt.resourceText(R.string.calendar_sync_screen_name))),
    REPEATING_TASKS("repeating_tasks", R.string.repeating_tasks, CollectionsKt.listOf("repeating_tasks", "addon_pack_all"), CollectionsKt.listOf(TextUtilsKt.resourceText(R.string.repeating_tasks)));

    private final String key;
    /**
     * Feature texts for the add-on; REMINDERS has two, every other constant one, and the same
     * texts reappear in includedFeatures.
     */
    private final List<UiText> items;
    private final List<String> keys;
    private final int titleRes;

    AddOn(String key, int titleRes, List<String> keys, List<? extends UiText> items) {
        this.key = key;
        this.titleRes = titleRes;
        this.keys = keys;
        // The constructor takes a wildcard list; the cast only relabels the generic type and
        // checks nothing at runtime.
        this.items = (List<UiText>) items;
    }

    public final List<UiText> getItems() {
        return this.items;
    }

    public final String getKey() {
        return this.key;
    }

    public final List<String> getKeys() {
        return this.keys;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }
}
