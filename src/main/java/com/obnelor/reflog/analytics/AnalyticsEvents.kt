package com.obnelor.reflog.analytics

import android.os.Bundle
import com.obnelor.reflog.features.settings.backup.platform.BackupPlatform

/**
 * Events of backups, password reset, account verification and widgets.
 */
object AnalyticsEvents {

    /**
     * The event tracked when the user leaves a flow through the back dialog; null without a
     * flow name.
     */
    fun createCloseListener(flowName: String?): AnalyticsEvent? =
        flowName?.let { AnalyticsEvent("flow_closed", mapOf("flow" to it)) }

    fun errorEvent(platform: BackupPlatform, source: String): AnalyticsEvent =
        AnalyticsEvent("backup_error", mapOf("platform" to platform.key, "source" to source))

    fun successEvent(platform: BackupPlatform, source: String): AnalyticsEvent =
        AnalyticsEvent("backup_success", mapOf("platform" to platform.key, "source" to source))

    fun resetRequested(): AnalyticsEvent = AnalyticsEvent("password_reset_requested")

    fun widgetThemeUpdated(theme: Any, opacity: Int): AnalyticsEvent =
        AnalyticsEvent("widget_theme_updated", mapOf("theme" to theme.toString(), "opacity" to opacity))
}

/**
 * Purchase outcomes by product id.
 */
object AppUpdateTracker {
    fun purchaseCompleted(sku: String): AnalyticsEvent = AnalyticsEvent("purchase_completed", mapOf("sku" to sku))

    fun purchaseCancelled(sku: String): AnalyticsEvent = AnalyticsEvent("purchase_cancelled", mapOf("sku" to sku))

    fun purchaseFailed(sku: String): AnalyticsEvent = AnalyticsEvent("purchase_failed", mapOf("sku" to sku))
}

object VerifiedPinAnalyticsTracker {
    fun event(): AnalyticsEvent = AnalyticsEvent("password_pin_verified")
}

/**
 * Event parameters naming the item an event is about.
 */
fun itemProperties(id: Any): Bundle = AnalyticsEvent.bundleOf(mapOf("item_id" to id.toString()))
