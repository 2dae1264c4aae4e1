/*
 * Indexes ProductType ordinals: INAPP reads 1 and SUBS 2; both constants have entries, so neither
 * reads 0.
 */
package com.obnelor.reflog.features.purchases;

// Maps ProductType ordinals to when-branch indices.
public final class ProductTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ProductType.values().length];

    static {
        $EnumSwitchMapping$0[ProductType.INAPP.ordinal()] = 1;
        $EnumSwitchMapping$0[ProductType.SUBS.ordinal()] = 2;
    }
}
