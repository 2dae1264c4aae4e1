/*
 * Reads remote-config values for features and experiments and assigns each named experiment a
 * local 0/1 bucket that is stored on the device. A single lazily created instance is shared
 * through the companion accessors, and it holds the preferences file. Remote values come from the
 * app's remote-config object, so reads return whatever values are active at the time of the call.
 */
package com.obnelor.reflog.experiment

import android.content.Context
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.datetime.logInfo
import kotlin.math.abs
import kotlin.random.Random

class ExperimentManager {

    /**
     * Buckets are kept in a private preferences file keyed by experiment name, so a user keeps the
     * same bucket across restarts.
     */
    private val prefs = ReflogApp.getInstance().getSharedPreferences("exp_tracking", Context.MODE_PRIVATE)

    companion object {
        private val instanceLazy = lazy { ExperimentManager() }
        val instance: ExperimentManager
            @JvmName("sharedInstance") get() = instanceLazy.value

        fun getInstance(): ExperimentManager = instanceLazy.value

        fun getInstanceLazy(): ExperimentManager = instanceLazy.value
    }

    private fun randomBucket(): Int {
        // Gives 0 or 1 with roughly equal odds.
        return abs(Random.nextInt()) % 2
    }

    fun fetchRemoteConfigs() {
        // The fetch is asynchronous, so reads made before it finishes see the values that were
        // active earlier.
        ReflogApp.getInstance().firebaseRemoteConfig.fetchAndActivate()
                .addOnSuccessListener {
                    // do nothing
                }
                .addOnFailureListener {
                    logInfo { "Failed to fetch remote configs" }
                }
    }

    fun getFeatureValue(feature: ExperimentFeature): Long {
        return ReflogApp.getInstance().firebaseRemoteConfig.getLong(feature.key)
    }

    fun logAndGetExperimentValue(experiment: Experiment): Long {
        // The event is logged on every call that has an analytics name, before the value is read.
        experiment.analyticsName?.let {
            Analytics.log(AnalyticsEvent(it))
        }
        return ReflogApp.getInstance().firebaseRemoteConfig.getLong(experiment.key)
    }

    // Assigns a random bucket on first use and keeps it for later calls.
    fun isEnrolled(name: String): Boolean {
        // A stored bucket is only ever 0 or 1, so -1 means none has been assigned yet. For
        // example, a first draw of 1 is saved and returns true, and every later call reads 1 and
        // returns true.
        val bucket = prefs.getInt(name, -1)
        if (bucket >= 0) {
            return bucket > 0
        }

        val newBucket = randomBucket()
        prefs.edit().putInt(name, newBucket).apply()
        return newBucket > 0
    }

}
