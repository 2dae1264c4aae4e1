/*
 * Converts RegisterResponse to and from a JSON object. fromJson reads each key into a nullable
 * local and hands the nested user and entitlement objects to the adapters Moshi returns for those
 * types. It then calls the data class constructor, which has no defaults, so every required key
 * must be present. toJson writes all seven keys in the same order as the options table.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.obnelor.reflog.core.networking.model.user.UserEntitlement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```kotlin
 * val jsonAdapter = moshi.adapter<RegisterResponse>()
 * ```
 */
class RegisterResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterResponse>() {

    /**
     * Indices 0 to 6 follow this key order and must stay aligned with the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user",
        "message", "access_token", "access_token_expiry", "refresh_token", "new_user",
        "entitlement")

    private val registeredUserAdapter: JsonAdapter<RegisteredUser> =
        moshi.adapter<RegisteredUser>(RegisteredUser::class.java, emptySet(), "user")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "message")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "accessTokenExpiry")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
        emptySet(), "newUser")

    private val nullableUserEntitlementAdapter: JsonAdapter<UserEntitlement?> =
        moshi.adapter<UserEntitlement?>(UserEntitlement::class.java, emptySet(), "entitlement")

    override fun fromJson(reader: JsonReader): RegisterResponse {
        var user: RegisteredUser? = null
        var message: String? = null
        var accessToken: String? = null
        var accessTokenExpiry: String? = null
        var refreshToken: String? = null
        // newUser is read into an Int? local so that an absent key can be told apart from a zero
        // value.
        var newUser: Int? = null
        var entitlement: UserEntitlement? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required keys throw as soon as they hold JSON null, while access_token_expiry
                // and entitlement accept null.
                0 -> user = registeredUserAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "user", "user", reader)
                1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                2 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "accessToken", "access_token", reader)
                3 -> accessTokenExpiry = nullableStringAdapter.fromJson(reader)
                4 -> refreshToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "refreshToken", "refresh_token", reader)
                5 -> newUser = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("newUser",
                        "new_user", reader)
                6 -> entitlement = nullableUserEntitlementAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // unknown keys of any shape are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing required keys are reported only here, after endObject, and in parameter order,
        // so a response lacking both user and message fails naming user. A key that appears twice
        // keeps its last value.
        return RegisterResponse(
            user = user ?: throw Util.missingProperty("user", "user", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader),
            accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
                    reader),
            accessTokenExpiry = accessTokenExpiry,
            refreshToken = refreshToken ?: throw Util.missingProperty("refreshToken", "refresh_token",
                    reader),
            newUser = newUser ?: throw Util.missingProperty("newUser", "new_user", reader),
            entitlement = entitlement)
    }

    override fun toJson(writer: JsonWriter, value: RegisterResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The nested user object is written by the user adapter, and nulls for expiry or
        // entitlement follow the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("user")
        registeredUserAdapter.toJson(writer, value.user)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("access_token")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("access_token_expiry")
        nullableStringAdapter.toJson(writer, value.accessTokenExpiry)
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.name("new_user")
        intAdapter.toJson(writer, value.newUser)
        writer.name("entitlement")
        nullableUserEntitlementAdapter.toJson(writer, value.entitlement)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"RegisterResponse"})"
}
