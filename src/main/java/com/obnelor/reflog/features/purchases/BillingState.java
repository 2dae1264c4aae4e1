/*
 * States of the billing connection: preparing, ready, or failed with an error.
 */
package com.obnelor.reflog.features.purchases;

public enum BillingState {
    PREPARING,
    READY,
    ERROR
}
