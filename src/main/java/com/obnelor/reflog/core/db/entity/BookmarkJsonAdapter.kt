/*
 * Converts Bookmark to and from JSON with snake_case keys. fromJson accepts keys in any order,
 * collects them into nullable locals and builds the Bookmark only after the object closes,
 * throwing when a required key is absent. toJson writes all nine names in a fixed order.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * serverId, priority and syncedAt keep the class defaults when the JSON leaves them out.
 */
class BookmarkJsonAdapter(moshi: Moshi) : JsonAdapter<Bookmark>() {
  /**
   * The order of these names sets the index that selectName returns, and the when branches 0 to 8
   * depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "server_id", "title",
      "description", "priority", "created_at", "updated_at", "synced_at", "is_deleted")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
  /**
   * javaObjectType gives the boxed type, so a JSON null decodes to null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "serverId")
  /**
   * This adapter is shared by priority and is_deleted.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "priority")
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "createdAt")
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "syncedAt")

  override fun fromJson(reader: JsonReader): Bookmark {
    var id: String? = null
    var serverId: Int? = null
    var title: String? = null
    var description: String? = null
    var priority: Int? = null
    var createdAt: Long? = null
    var updatedAt: Long? = null
    var syncedAt: Double? = null
    var isDeleted: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for a required key fails here with unexpectedNull. An absent key fails
        // later, at construction.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        // A JSON null is kept as null.
        1 -> serverId = nullableIntAdapter.fromJson(reader)
        2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        3 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
        // An explicit null priority throws, although an absent priority falls back to 0.
        4 -> priority = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority", "priority", reader)
        5 -> createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "created_at", reader)
        6 -> updatedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updated_at", reader)
        7 -> syncedAt = nullableDoubleAdapter.fromJson(reader)
        8 -> isDeleted = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDeleted", "is_deleted", reader)
        -1 -> {
          // Unknown keys are skipped together with their values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example,
    // {"id":"a","title":"t","description":"d","created_at":1,"updated_at":2,"is_deleted":0} gives
    // priority 0, serverId null and syncedAt null.
    return Bookmark(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        serverId = serverId,
        title = title ?: throw Util.missingProperty("title", "title", reader),
        description = description ?: throw Util.missingProperty("description", "description", reader),
        priority = priority ?: 0,
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
        syncedAt = syncedAt,
        isDeleted = isDeleted ?: throw Util.missingProperty("isDeleted", "is_deleted", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Bookmark?) {
    // This adapter rejects a null Bookmark instead of writing JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("server_id")
    nullableIntAdapter.toJson(writer, value.serverId)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("priority")
    intAdapter.toJson(writer, value.priority)
    writer.name("created_at")
    longAdapter.toJson(writer, value.createdAt)
    writer.name("updated_at")
    longAdapter.toJson(writer, value.updatedAt)
    writer.name("synced_at")
    nullableDoubleAdapter.toJson(writer, value.syncedAt)
    writer.name("is_deleted")
    intAdapter.toJson(writer, value.isDeleted)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Bookmark").append(')') }
}
