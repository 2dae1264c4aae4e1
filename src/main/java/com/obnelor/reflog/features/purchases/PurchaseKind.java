/*
 * Two purchase kinds, an upgrade or a free trial, mapped by PurchaseKindSwitchMap.
 */
package com.obnelor.reflog.features.purchases;

public enum PurchaseKind {
    UPGRADE,
    FREE_TRIAL
}
