package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

/*
 * Stand-in for com.google.firebase:firebase-analytics (not resolvable from the Maven Central
 * mirror used here). It sends nothing anywhere: it keeps the events and user properties it is
 * handed, in order, so they can be read back.
 */
class FirebaseAnalytics private constructor() {

    data class LoggedEvent(val name: String, val params: Bundle?)

    val events: MutableList<LoggedEvent> = ArrayList()
    val userProperties: MutableMap<String, String?> = LinkedHashMap()

    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(LoggedEvent(name, params)) }
    }

    fun setUserProperty(name: String, value: String?) {
        synchronized(userProperties) { userProperties[name] = value }
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
        const val PURCHASE = "purchase"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
        const val ITEM_ID = "item_id"
        const val CURRENCY = "currency"
        const val VALUE = "value"
        const val TRANSACTION_ID = "transaction_id"
    }

    companion object {
        private val shared = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}
