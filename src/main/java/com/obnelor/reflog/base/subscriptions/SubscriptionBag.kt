/*
 * Exposes the events package's SubscriptionBag under this package's name.
 */
package com.obnelor.reflog.base.subscriptions

typealias SubscriptionBag = com.obnelor.reflog.base.events.SubscriptionBag
