/*
 * Converts TagModel to and from a JSON object keyed tag, sync_id, synced_at and schema_version.
 * fromJson accepts the keys in any order, skips unknown ones, and calls the constructor directly
 * because no field relies on a default. tag and synced_at must be present and non-null; a missing
 * sync_id or schema_version becomes null. toJson writes all four keys in a fixed order.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TagModelJsonAdapter(moshi: Moshi) : JsonAdapter<TagModel>() {
  /**
   * Index order here is what the when branches in fromJson match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tag",
      "sync_id",
      "synced_at",
      "schema_version")

  private val tagAdapter: JsonAdapter<Tag> = moshi.adapter(Tag::class.java, emptySet(), "tag")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "syncId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "syncedAt")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "schemaVersion")

  override fun fromJson(reader: JsonReader): TagModel {
    var tag: Tag? = null
    var syncId: String? = null
    var syncedAt: Long? = null
    var schemaVersion: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> tag = tagAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag", reader)
        1 -> syncId = nullableStringAdapter.fromJson(reader)
        // An explicit null synced_at is an error rather than zero; an absent one fails after
        // endObject.
        2 -> syncedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("syncedAt",
            "synced_at", reader)
        3 -> schemaVersion = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    return TagModel(
        tag = tag ?: throw Util.missingProperty("tag", "tag", reader),
        syncId = syncId,
        syncedAt = syncedAt ?: throw Util.missingProperty("syncedAt", "synced_at", reader),
        schemaVersion = schemaVersion
    )
  }

  override fun toJson(writer: JsonWriter, value: TagModel?) {
    // A null TagModel is refused; callers that need null output wrap the adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tag")
    tagAdapter.toJson(writer, value.tag)
    writer.name("sync_id")
    nullableStringAdapter.toJson(writer, value.syncId)
    writer.name("synced_at")
    longAdapter.toJson(writer, value.syncedAt)
    writer.name("schema_version")
    nullableIntAdapter.toJson(writer, value.schemaVersion)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("TagModel").append(')') }
}
