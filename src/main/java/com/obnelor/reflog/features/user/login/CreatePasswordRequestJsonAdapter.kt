/*
 * Moshi adapter that reads and writes CreatePasswordRequest by hand. fromJson walks the object and
 * collects each field into a nullable local, so an absent field can be told apart from a present
 * one. It builds the request only after the object is closed. toJson writes all five keys in a
 * fixed order. The options table and the sub-adapters are built once per adapter instance and
 * reused on every call.
 */
package com.obnelor.reflog.features.user.login

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreatePasswordRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreatePasswordRequest>() {

    /**
     * The index of each name here is what selectName returns, so this order must match the
     * branches of the when in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("token", "current_password", "password", "device_id",
            "logout_devices")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "token")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "password")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "logoutDevices")

    override fun fromJson(reader: JsonReader): CreatePasswordRequest {
        var token: String? = null
        var currentPassword: String? = null
        var password: String? = null
        var deviceId: String? = null
        var logoutDevices: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A name outside the table gives -1, and both its name and its value are skipped, so
            // extra fields are ignored.
            when (reader.selectName(options)) {
                0 -> token = nullableStringAdapter.fromJson(reader)
                1 -> currentPassword = nullableStringAdapter.fromJson(reader)
                // An explicit null for a required field fails here with unexpectedNull, while a
                // field that is absent altogether fails at construction with missingProperty. For
                // example, {"password":"x","device_id":"d"} reaches the constructor with
                // logoutDevices still null and throws for logout_devices.
                2 -> password = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("password", "password", reader)

                3 -> deviceId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceId", "device_id", reader)

                4 -> logoutDevices = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("logoutDevices", "logout_devices", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return CreatePasswordRequest(
            token = token,
            currentPassword = currentPassword,
            password = password
                ?: throw Util.missingProperty("password", "password", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
            logoutDevices = logoutDevices
                ?: throw Util.missingProperty("logoutDevices", "logout_devices", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CreatePasswordRequest?) {
        // A null value is rejected, so callers must wrap this adapter with nullSafe to write one.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("token")
        nullableStringAdapter.toJson(writer, value.token)
        writer.name("current_password")
        nullableStringAdapter.toJson(writer, value.currentPassword)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.name("device_id")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("logout_devices")
        intAdapter.toJson(writer, value.logoutDevices)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CreatePasswordRequest)"
    }
}
