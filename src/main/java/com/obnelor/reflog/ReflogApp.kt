/*
 * Sets up the process-wide services when the app starts and exposes them through a static
 * accessor. onCreate first records the instance in the companion. It then enqueues a sync,
 * initializes date handling, adds two listeners to the event bus, creates notification channels
 * and configures remote config. Finally it starts a coroutine that sets up alarms and, on API 23
 * and above, resends notifications. The companion's instance getter throws until onCreate has
 * stored the instance, so every static accessor is usable only after that point. attachBaseContext
 * and changeLocale both go through LocaleContextWrapper, and changeLocale also refreshes the
 * widgets.
 */
package com.obnelor.reflog

import android.annotation.SuppressLint
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import com.obnelor.reflog.core.db.DatabaseProvider
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.networking.NetworkClient
import com.obnelor.reflog.core.networking.SyncRequest
import com.obnelor.reflog.features.appwidgets.notifyTimelineWidgets
import com.obnelor.reflog.features.appwidgets.refreshLocaleWidgets
import com.obnelor.reflog.features.reminders.ReminderUtils
import com.obnelor.reflog.features.settings.language.LocaleContextWrapper
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.sound.SoundPoolManager
import com.obnelor.reflog.notifications.NotificationChannelManager
import com.obnelor.reflog.notifications.ResendNotifications
import com.obnelor.reflog.tracking.EventBus
import com.obnelor.reflog.tracking.EventLogger
import com.obnelor.reflog.tracking.FirebaseEventListener
import com.obnelor.reflog.tracking.UserEventListener
import com.obnelor.reflog.datetime.DateFormatter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.xiayihui.tools.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

open class ReflogApp : Application() {

    /**
     * Created eagerly, so it already exists when onCreate adds listeners. The JvmName keeps this
     * getter's JVM signature from clashing with the getEventBus() function below.
     */
    @get:JvmName("eventBusInstance")
    val eventBus = EventBus()
    private val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    @get:JvmName("appComponentsInstance")
    val appComponents by lazy {
        SoundPoolManager(this)
    }

    val soundPoolManager: SoundPoolManager
        get() = appComponents

    @get:JvmName("remoteConfigLazy")
    private val remoteConfig: FirebaseRemoteConfig by lazy {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig
    }

    private fun configureRemoteConfig() {
        // The minimum fetch interval is 4 hours, which is 14400 seconds. Both calls below return
        // tasks that are not awaited, so onCreate moves on before the settings and the XML
        // defaults are applied.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(4))
            .build()
        getRemoteConfig().setConfigSettingsAsync(configSettings)

        getRemoteConfig().setDefaultsAsync(R.xml.remote_config_values)
    }

    override fun attachBaseContext(base: Context?) {
        // A null base is passed through unchanged. Any other base is wrapped before the framework
        // attaches it.
        super.attachBaseContext(base?.let { LocaleContextWrapper.wrapWithContextPreferences(it) })
    }

    /**
     * This is open so subclasses can replace it. onCreate calls it right after the instance is
     * stored.
     */
    open fun enqueueSync() {
        NetworkClient.getInstance().enqueue(SyncRequest())
    }

    // Hook for subclasses to adjust the shared HTTP client.
    open fun customizeBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder
    }

    fun getRemoteConfig(): FirebaseRemoteConfig {
        return remoteConfig
    }

    val firebaseRemoteConfig: FirebaseRemoteConfig
        @JvmName("firebaseRemoteConfigInstance") get() = remoteConfig

    /**
     * Returns the same EventBus, but typed as EventLogger, so callers of this method see only the
     * EventLogger API.
     */
    fun getEventBus(): EventLogger {
        return eventBus
    }

    fun getAppComponents(): SoundPoolManager {
        return appComponents
    }

    fun refreshAppWidgets() {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        appWidgetManager.notifyTimelineWidgets(this)
    }

    fun changeLocale(newLocale: Locale) {
        // The widgets are refreshed only after the locale has been applied, so the refresh runs
        // with the new locale in place.
        LocaleContextWrapper.applyLocale(this, newLocale, false)

        val appWidgetManager = AppWidgetManager.getInstance(this)
        appWidgetManager.refreshLocaleWidgets(this)
    }

    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()

        // This must come before every other step, because code reached later, such as
        // refreshAppWidgets through requireInstance, reads the companion instance. Reading it
        // before this line throws.
        instance = this

        enqueueSync()

        // The ThreeTenABP time-zone data is initialized here, before DateFormatter or any
        // org.threeten date is used.
        com.jakewharton.threetenabp.AndroidThreeTen.init(this)

        DateFormatter.init(this)

        val firebaseEventListener =
            FirebaseEventListener(
                firebaseAnalytics,
                FirebaseCrashlytics.getInstance()
            )
        eventBus.addListener(firebaseEventListener)

        val journeyTracker = UserJourneyTracker.getInstance()
        eventBus.addListener(UserEventListener(journeyTracker))

        // Channels are created synchronously, before the coroutine below can send notifications.
        NotificationChannelManager.createAllChannels(this)

        configureRemoteConfig()

        // This runs on a GlobalScope coroutine, so onCreate returns without waiting. The resend
        // happens only after the alarm setup finishes, and only on API 23 (M) or above.
        GlobalScope.launch {
            ReminderUtils.setupAlarmsOnAppStart(this@ReflogApp)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ResendNotifications.checkAndSend()
            }
        }
    }

    companion object {
        /**
         * This is null until onCreate assigns it.
         */
        private var current: ReflogApp? = null

        /**
         * The getter throws UninitializedPropertyAccessException while current is null. The setter
         * is private, so only this class assigns the instance.
         */
        var instance: ReflogApp
            @JvmName("instanceProperty") get() = current
                ?: throw UninitializedPropertyAccessException("ReflogApp.onCreate has not run")
            private set(value) {
                current = value
            }

        /**
         * Each of these accessors returns the same object and throws in the same way before
         * onCreate has run.
         */
        fun getInstance(): ReflogApp = instance

        fun instance(): ReflogApp = instance

        fun getContext(): Context = instance

        fun requireInstance(): ReflogApp {
            return instance
        }

        /**
         * Delegates to DatabaseProvider and does not touch the stored instance.
         */
        fun getDatabase(): ReflogDb {
            return DatabaseProvider.getDatabase()
        }
    }
}
