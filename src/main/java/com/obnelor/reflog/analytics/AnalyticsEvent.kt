/*
 * Builds analytics events as a name plus a parameter map, and turns them into Bundles. The factory
 * functions in the companion and in the nested AppUpdateTracker only build events, which are
 * tracked only once handed to Analytics. AppUpdateTracker.log is the exception and tracks its
 * event itself. bundleOf decides how each parameter type lands in the Bundle.
 */
package com.obnelor.reflog.analytics

import android.os.Bundle

/**
 * One analytics event: a name and its parameters. The factories below name the app's events.
 */
data class AnalyticsEvent(val name: String, val params: Map<String, Any?> = emptyMap()) {

    fun toBundle(): Bundle = bundleOf(params)

    companion object {
        // The id may be any object; only its toString() is kept.
        fun bannerTapped(id: Any): AnalyticsEvent = AnalyticsEvent("banner_tapped", mapOf("id" to id.toString()))

        fun bannerDisplayed(id: Any): AnalyticsEvent = AnalyticsEvent("banner_displayed", mapOf("id" to id.toString()))

        fun bannerDismissed(id: Any): AnalyticsEvent = AnalyticsEvent("banner_dismissed", mapOf("id" to id.toString()))

        fun deeplinkResolved(scheme: String?, host: String?): AnalyticsEvent =
            AnalyticsEvent("deeplink_resolved", mapOf("scheme" to scheme, "host" to host))

        fun deeplinkFailed(scheme: String?, host: String?, reason: String): AnalyticsEvent =
            AnalyticsEvent("deeplink_failed", mapOf("scheme" to scheme, "host" to host, "reason" to reason))

        fun purchaseStarted(sku: String): AnalyticsEvent = AnalyticsEvent("purchase_started", mapOf("sku" to sku))

        // isNewOrder becomes the string "true" or "false" once bundled.
        fun purchase(value: Double, currency: String, orderId: String, sku: String, isNewOrder: Boolean): AnalyticsEvent =
            AnalyticsEvent(
                "purchase",
                mapOf("value" to value, "currency" to currency, "transaction_id" to orderId, "item_id" to sku, "new_order" to isNewOrder)
            )

        fun promoPurchase(value: Double, currency: String, orderId: String, sku: String): AnalyticsEvent =
            AnalyticsEvent(
                "promo_purchase",
                mapOf("value" to value, "currency" to currency, "transaction_id" to orderId, "item_id" to sku)
            )

        fun shareEvent(): AnalyticsEvent = AnalyticsEvent("share_app")

        fun rateEvent(): AnalyticsEvent = AnalyticsEvent("rate_app")

        fun feedbackEvent(): AnalyticsEvent = AnalyticsEvent("send_feedback")

        fun helpEvent(): AnalyticsEvent = AnalyticsEvent("open_help")

        // Maps each value onto a Bundle type. Int widens to Long and Float to Double, so 3 becomes
        // 3L and 1.5f becomes 1.5. Booleans and any other object become their toString(), so true
        // becomes "true".
        fun bundleOf(params: Map<String, Any?>): Bundle {
            val bundle = Bundle()
            params.forEach { (key, value) ->
                when (value) {
                    // A null value is kept as a key holding a null String rather than being
                    // dropped.
                    null -> bundle.putString(key, null)
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putLong(key, value.toLong())
                    is Long -> bundle.putLong(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putDouble(key, value.toDouble())
                    is Boolean -> bundle.putString(key, value.toString())
                    else -> bundle.putString(key, value.toString())
                }
            }
            return bundle
        }
    }

    /**
     * Settings events: theme choice and timeline configuration.
     */
    object AppUpdateTracker {
        fun themePreviewed(theme: String): AnalyticsEvent = AnalyticsEvent("theme_previewed", mapOf("theme" to theme))

        fun themeSelected(theme: String): AnalyticsEvent = AnalyticsEvent("theme_selected", mapOf("theme" to theme))

        /**
         * The value is reduced to its string, or to null when absent, before it reaches the map.
         */
        fun createEvent(setting: String, enabled: Boolean, value: Any?): AnalyticsEvent =
            AnalyticsEvent("timeline_config_changed", mapOf("setting" to setting, "enabled" to enabled, "value" to value?.toString()))

        /**
         * Builds the event and tracks it.
         */
        fun log(setting: String, enabled: Boolean) {
            // Builds the same event name as createEvent, but without the value key, and tracks it
            // at once.
            Analytics.track(AnalyticsEvent("timeline_config_changed", mapOf("setting" to setting, "enabled" to enabled)))
        }
    }
}
