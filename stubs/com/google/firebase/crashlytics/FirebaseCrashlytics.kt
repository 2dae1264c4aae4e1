package com.google.firebase.crashlytics

/*
 * Stand-in for com.google.firebase:firebase-crashlytics (not resolvable here, and the real one
 * needs a build id from its Gradle plugin). It reports nothing: it keeps the log lines and
 * exceptions it is handed.
 */
class FirebaseCrashlytics private constructor() {

    val logs: MutableList<String> = ArrayList()
    val exceptions: MutableList<Throwable> = ArrayList()

    fun log(message: String) {
        synchronized(logs) { logs.add(message) }
    }

    fun recordException(throwable: Throwable) {
        synchronized(exceptions) { exceptions.add(throwable) }
    }

    companion object {
        private val shared = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
