/*
 * Singleton, built in the static initializer, whose allSkus returns the five add-on keys plus
 * "addon_pack_all" and "sub_lifetime"; the recurring subscription SKUs are listed only in
 * SubscriptionCatalog.
 */
package com.obnelor.reflog.features.purchases;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ProductCatalog {
    public static final ProductCatalog INSTANCE;

    static {
        ProductCatalog catalog = new ProductCatalog();
        INSTANCE = catalog;
    }

    private ProductCatalog() {}

    public final List<String> allSkus() {
        return CollectionsKt.listOf("themes", "reminders", "organizer", "calendar", "repeating_tasks", "addon_pack_all", "sub_lifetime");
    }
}
