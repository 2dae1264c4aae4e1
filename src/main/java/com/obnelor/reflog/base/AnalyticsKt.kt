package com.obnelor.reflog.base

import android.os.Bundle

typealias Analytics = com.obnelor.reflog.analytics.Analytics

/**
 * Event parameters naming the item an event is about.
 */
fun eventParams(id: Any): Bundle = com.obnelor.reflog.analytics.itemProperties(id)

/**
 * Ties an unsubscribe function to the view model: it runs when the view model is cleared.
 */
fun BaseViewModel<*>.bindSubscription(unsubscribe: () -> Unit) {
    keepSubscription(unsubscribe)
}
