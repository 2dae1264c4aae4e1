/*
 * Converts RegisterRequest to and from a JSON object with nine string keys. fromJson reads the
 * object once, matching each key against the options table and storing its value in a local. It
 * then checks the required fields and builds the object through a constructor that takes the nine
 * values, an int bit mask and a marker; that constructor is found by reflection on first use and
 * cached. toJson writes all nine keys in a fixed order, and both directions share the two string
 * adapters fetched from Moshi when the adapter is built.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```kotlin
 * val jsonAdapter = moshi.adapter<RegisterRequest>()
 * ```
 */
class RegisterRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterRequest>() {

    /**
     * Holds the reflected constructor after its first lookup. Volatile makes a reference stored by
     * one thread visible to others, and concurrent first calls at worst each look it up and store
     * the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterRequest>? = null

    /**
     * The key order here fixes the indices that selectName returns and that the when branches in
     * fromJson match, so keys must be added or reordered together with those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email",
        "password", "token", "device_id", "fcm_id", "device_type", "metadata", "lang_code",
        "referral_code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(), "email")

    /**
     * Serves password, token, fcm_id, lang_code and referral_code, where an explicit JSON null and
     * an absent key both leave the local null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "password")

    override fun fromJson(reader: JsonReader): RegisterRequest {
        var email: String? = null
        var password: String? = null
        var oauthToken: String? = null
        var deviceId: String? = null
        var fcmToken: String? = null
        var deviceType: String? = null
        var metadata: String? = null
        var langCode: String? = null
        var referralCode: String? = null
        // Bit set means the parameter takes its default value.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key throws at once, while an absent key is only
                // caught after the object ends; a key that appears twice keeps its last value.
                0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                1 -> password = nullableStringAdapter.fromJson(reader)
                2 -> oauthToken = nullableStringAdapter.fromJson(reader)
                3 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
                        "device_id", reader)
                4 -> fcmToken = nullableStringAdapter.fromJson(reader)
                // Only device_type clears a mask bit: -1 and (1 shl 5).inv() gives -33, which has
                // every bit set except bit 5, so the constructor uses the parsed value.
                5 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deviceType", "device_type", reader)
                    // deviceType was present, so its default is not used.
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> metadata = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metadata",
                        "metadata", reader)
                7 -> langCode = nullableStringAdapter.fromJson(reader)
                8 -> referralCode = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The synthetic constructor with a mask fills in defaults for absent parameters.
        val localConstructor: Constructor<RegisterRequest> = this.constructorRef
            ?: RegisterRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // When device_type was absent, deviceType is still null here but bit 5 stays set, so the
        // constructor disregards that null and takes the default; the trailing null fills the
        // marker parameter.
        return localConstructor.newInstance(
            email ?: throw Util.missingProperty("email", "email", reader),
            password,
            oauthToken,
            deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
            fcmToken,
            deviceType,
            metadata ?: throw Util.missingProperty("metadata", "metadata", reader),
            langCode,
            referralCode,
            mask0,
            null)
    }

    override fun toJson(writer: JsonWriter, value: RegisterRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call, and nulls from the nullable adapter are kept or
        // dropped according to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value.oauthToken)
        writer.name("device_id")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("fcm_id")
        nullableStringAdapter.toJson(writer, value.fcmToken)
        writer.name("device_type")
        stringAdapter.toJson(writer, value.deviceType)
        writer.name("metadata")
        stringAdapter.toJson(writer, value.metadata)
        writer.name("lang_code")
        nullableStringAdapter.toJson(writer, value.langCode)
        writer.name("referral_code")
        nullableStringAdapter.toJson(writer, value.referralCode)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"RegisterRequest"})"
}
