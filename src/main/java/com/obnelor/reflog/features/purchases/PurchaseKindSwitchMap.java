/*
 * Indexes PurchaseKind ordinals; FREE_TRIAL reads 1 and UPGRADE 2, the reverse of their
 * declaration order.
 */
package com.obnelor.reflog.features.purchases;

// Maps PurchaseKind ordinals to when-branch indices.
public final class PurchaseKindSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[PurchaseKind.values().length];

    static {
        $EnumSwitchMapping$0[PurchaseKind.FREE_TRIAL.ordinal()] = 1;
        $EnumSwitchMapping$0[PurchaseKind.UPGRADE.ordinal()] = 2;
    }
}
