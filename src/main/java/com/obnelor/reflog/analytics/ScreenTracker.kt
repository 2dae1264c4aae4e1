package com.obnelor.reflog.analytics

import android.app.Activity
import android.os.SystemClock
import com.obnelor.reflog.base.BaseFragment

/**
 * Tracks the screens shown and how long the app stays in front: resume starts a visit, pause
 * ends it and tracks its length in seconds.
 */
class ScreenTracker private constructor() {

    private var resumedAt: Long = 0L
    private var activityName: String? = null

    fun resume(activity: Activity) {
        resumedAt = SystemClock.elapsedRealtime()
        activityName = activity.javaClass.simpleName
    }

    fun pause() {
        val name = activityName ?: return
        val seconds = (SystemClock.elapsedRealtime() - resumedAt) / 1000
        activityName = null
        Analytics.track(AnalyticsEvent("app_visit", mapOf("activity" to name, "seconds" to seconds)))
    }

    companion object {
        private val shared = ScreenTracker()

        fun instance(): ScreenTracker = shared

        /**
         * Tracks the fragment's screen.
         */
        fun track(fragment: BaseFragment) {
            val activity = fragment.activity ?: return
            try {
                com.obnelor.reflog.ReflogApp.instance.eventBus
                    .trackScreen(activity, fragment.getScreenName(), fragment.javaClass.simpleName)
            } catch (e: UninitializedPropertyAccessException) {
                // no app, nothing to track with
            }
        }
    }
}

/**
 * Tells subscribers when the banner area is free for a prompt; publish() runs each current
 * subscriber once.
 */
class Banners private constructor() {

    private val subscribers = ArrayList<() -> Unit>()

    fun subscribe(listener: () -> Unit): () -> Unit {
        subscribers.add(listener)
        return { subscribers.remove(listener) }
    }

    fun publish() {
        ArrayList(subscribers).forEach { it() }
    }

    companion object {
        private val shared = Banners()

        fun getInstance(): Banners = shared
    }
}
