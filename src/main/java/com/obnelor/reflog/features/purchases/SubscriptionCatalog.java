/*
 * Singleton holding subscription SKU lists: recurringSkus gives monthly and yearly, while
 * allSubscriptionSkus puts "sub_lifetime" first, the one SKU also listed by
 * ProductCatalog.allSkus. Each call builds a new list.
 */
package com.obnelor.reflog.features.purchases;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class SubscriptionCatalog {
    public static final SubscriptionCatalog INSTANCE;

    static {
        SubscriptionCatalog catalog = new SubscriptionCatalog();
        INSTANCE = catalog;
    }

    private SubscriptionCatalog() {}

    public final List<String> recurringSkus() {
        return CollectionsKt.listOf("sub_monthly", "sub_yearly");
    }

    public final List<String> allSubscriptionSkus() {
        return CollectionsKt.listOf("sub_lifetime", "sub_monthly", "sub_yearly");
    }
}
