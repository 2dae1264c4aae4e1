package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import java.io.IOException

/*
 * Stand-in for com.google.firebase:firebase-config (not served). It holds the in-app defaults
 * (setDefaultsAsync, from a <defaultsMap> XML resource or a map) and answers with them; a fetch
 * fails the way it fails offline, so nothing but the defaults is ever active.
 */
class FirebaseRemoteConfig private constructor() {

    private val defaults = LinkedHashMap<String, String>()

    var configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        return Task.forResult(null)
    }

    fun setDefaultsAsync(xmlResId: Int): Task<Void?> {
        val context = applicationContext()
            ?: return Task.forException(IllegalStateException("No application context"))
        return try {
            setDefaults(parseDefaults(context, xmlResId))
            Task.forResult(null)
        } catch (e: Exception) {
            Task.forException(e)
        }
    }

    fun setDefaultsAsync(values: Map<String, Any>): Task<Void?> {
        setDefaults(values.mapValues { it.value.toString() })
        return Task.forResult(null)
    }

    private fun setDefaults(values: Map<String, String>) {
        synchronized(defaults) {
            defaults.clear()
            defaults.putAll(values)
        }
    }

    fun fetchAndActivate(): Task<Boolean> {
        return Task.forException(FirebaseRemoteConfigClientException("The client is offline."))
    }

    fun getString(key: String): String = synchronized(defaults) { defaults[key] } ?: DEFAULT_VALUE_FOR_STRING

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: DEFAULT_VALUE_FOR_LONG

    fun getDouble(key: String): Double = getString(key).trim().toDoubleOrNull() ?: DEFAULT_VALUE_FOR_DOUBLE

    /**
     * Like the real one: "true", "1", "yes", "y", "on" are true.
     */
    fun getBoolean(key: String): Boolean = getString(key).trim().lowercase() in TRUE_VALUES

    companion object {
        const val DEFAULT_VALUE_FOR_STRING = ""
        const val DEFAULT_VALUE_FOR_LONG = 0L
        const val DEFAULT_VALUE_FOR_DOUBLE = 0.0
        const val DEFAULT_VALUE_FOR_BOOLEAN = false
        private val TRUE_VALUES = setOf("true", "1", "yes", "y", "on")

        private val shared = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared

        /**
         * The real library gets its context from FirebaseApp's start-up provider; this one asks
         * the process for its Application.
         */
        private fun applicationContext(): Context? {
            return try {
                Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null) as Context?
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>.
         */
        fun parseDefaults(context: Context, xmlResId: Int): Map<String, String> {
            val result = LinkedHashMap<String, String>()
            val parser: XmlResourceParser = context.resources.getXml(xmlResId)
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            var event = parser.eventType
            while (event != XmlResourceParser.END_DOCUMENT) {
                when (event) {
                    XmlResourceParser.START_TAG -> tag = parser.name
                    XmlResourceParser.TEXT -> when (tag) {
                        "key" -> key = parser.text
                        "value" -> value = parser.text
                    }
                    XmlResourceParser.END_TAG -> {
                        if (parser.name == "entry") {
                            if (key != null) {
                                result[key] = value ?: ""
                            }
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
                event = parser.next()
            }
            parser.close()
            return result
        }
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {
        private var minimumFetchInterval = 12 * 60 * 60L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder {
            minimumFetchInterval = seconds
            return this
        }

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(minimumFetchInterval)
    }
}

open class FirebaseRemoteConfigException(message: String) : Exception(message)

class FirebaseRemoteConfigClientException(message: String) :
    FirebaseRemoteConfigException(message) {
    init {
        initCause(IOException(message))
    }
}
