/*
 * Converts ConfigResponse to and from JSON with Moshi's streaming reader and writer, handing the
 * nested entitlement object to the UserEntitlement adapter that Moshi supplies. Reading accepts
 * keys in any order and ignores unknown ones.
 */
package com.obnelor.reflog.core.networking.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConfigResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ConfigResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("entitlement")

  private val nullableUserEntitlementAdapter: JsonAdapter<UserEntitlement?> =
      moshi.adapter(UserEntitlement::class.java, emptySet(), "entitlement")

  override fun fromJson(reader: JsonReader): ConfigResponse {
    var entitlement: UserEntitlement? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An absent key and an explicit null both leave entitlement null, so {} parses to
        // ConfigResponse(null); a repeated key keeps the last value.
        0 -> entitlement = nullableUserEntitlementAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConfigResponse(
        entitlement = entitlement
    )
  }

  override fun toJson(writer: JsonWriter, value: ConfigResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entitlement")
    nullableUserEntitlementAdapter.toJson(writer, value.entitlement)
    writer.endObject()
  }

  /**
   * Capacity 36 is the exact result length: 21 characters of prefix, 14 of class name, 1 closing
   * parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ConfigResponse").append(')')
    }
}
