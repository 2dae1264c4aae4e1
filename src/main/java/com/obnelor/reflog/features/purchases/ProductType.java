/*
 * Two product kinds, INAPP and SUBS, mapped to branches by ProductTypeSwitchMap.
 */
package com.obnelor.reflog.features.purchases;

public enum ProductType {
    INAPP,
    SUBS
}
