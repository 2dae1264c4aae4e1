/*
 * Reads and writes ProfileResponse as a JSON object, handing referral_code, email,
 * verification_method and entitlement to per-type adapters that Moshi provides when the adapter is
 * constructed. fromJson collects each field into a local while scanning keys. It builds the object
 * only after the closing brace, so a missing email is caught there rather than mid-stream. toJson
 * writes the four names in a fixed order.
 */
package com.obnelor.reflog.core.networking.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProfileResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileResponse>() {
  /**
   * Positions in this list are the branch numbers in fromJson, so reordering names here without
   * changing the when branches would store values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("referral_code", "email",
      "verification_method", "entitlement")

  private val nullableReferralCodeAdapter: JsonAdapter<ReferralCode?> =
      moshi.adapter(ReferralCode::class.java, emptySet(), "referral")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  /**
   * javaObjectType selects the boxed Integer type, matching the nullable Int? property.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "verificationMethod")

  private val nullableUserEntitlementAdapter: JsonAdapter<UserEntitlement?> =
      moshi.adapter(UserEntitlement::class.java, emptySet(), "entitlement")

  override fun fromJson(reader: JsonReader): ProfileResponse {
    var referralCode: ReferralCode? = null
    var email: String? = null
    var verificationMethod: Int? = null
    var entitlement: UserEntitlement? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> referralCode = nullableReferralCodeAdapter.fromJson(reader)
        // An explicit null email fails at once through unexpectedNull, naming both the Kotlin and
        // the JSON name, whereas an absent email is only detected after endObject.
        1 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
            reader)
        2 -> verificationMethod = nullableIntAdapter.fromJson(reader)
        3 -> entitlement = nullableUserEntitlementAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ProfileResponse(
        referral = referralCode,
        email = email ?: throw Util.missingProperty("email", "email", reader),
        verificationMethod = verificationMethod,
        entitlement = entitlement
    )
  }

  override fun toJson(writer: JsonWriter, value: ProfileResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("referral_code")
    nullableReferralCodeAdapter.toJson(writer, value.referral)
    writer.name("email")
    stringAdapter.toJson(writer, value.email)
    writer.name("verification_method")
    nullableIntAdapter.toJson(writer, value.verificationMethod)
    writer.name("entitlement")
    nullableUserEntitlementAdapter.toJson(writer, value.entitlement)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProfileResponse").append(')')
    }
}
