/*
 * Checks ExperimentManager under Robolectric, where no remote fetch succeeds: feature values come
 * from the in-app defaults, reading an experiment logs an exposure event to Firebase Analytics,
 * and enrollment stays fixed once drawn.
 */
package com.obnelor.reflog.experiment

import com.google.firebase.analytics.FirebaseAnalytics
import com.obnelor.reflog.ReflogApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExperimentManagerTest {

    @Test
    fun featureFallsBackToItsInAppDefaultWhenFetchFails() {
        val manager = ExperimentManager.getInstance()

        // Offline here: the fetch fails and only the R.xml.remote_config_values defaults apply.
        manager.fetchRemoteConfigs()

        assertEquals(1L, manager.getFeatureValue(ExperimentFeature.DELETE_ACCOUNT))
        assertEquals(0L, manager.getFeatureValue(ExperimentFeature.MIN_APP_VERSION))
    }

    @Test
    fun readingAnExperimentTracksItsExposure() {
        val value = ExperimentManager.instance.logAndGetExperimentValue(Experiment.UPGRADE_TO_PREMIUM_NUDGE)

        assertEquals(0L, value)
        val events = FirebaseAnalytics.getInstance(ReflogApp.getContext()).events.map { it.name }
        // The event name is experiment_ followed by the experiment's name in lowercase.
        assertTrue(events.contains("experiment_upgrade_to_premium_nudge"))
    }

    @Test
    fun bucketIsDrawnOnceAndKept() {
        val manager = ExperimentManager.getInstanceLazy()

        val first = manager.isEnrolled("test_flow")

        // Five more calls for the same key must return the first answer, so a fresh draw on each
        // call would fail here.
        repeat(5) { assertEquals(first, manager.isEnrolled("test_flow")) }
    }
}
