/*
 * Converts a GetRepeatingTaskResponse to and from a JSON object keyed repeating_tasks, tags,
 * board_lists and deleted_ids. Each list is handled by an adapter for that element type, obtained
 * from Moshi when the adapter is built. Reading collects each known key into a local variable and
 * skips unknown keys. Only repeating_tasks is required to be present and non-null. Writing emits
 * the four keys in one fixed order.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetRepeatingTaskResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetRepeatingTaskResponse>() {
  /**
   * The order of names here fixes the selectName results 0 to 3 matched in fromJson, so reordering
   * them would route values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("repeating_tasks", "tags", "board_lists",
      "deleted_ids")

  /**
   * The last argument is the property name used in error messages, which is tasks even though the
   * JSON key is repeating_tasks.
   */
  private val listOfGetRepeatingTaskAdapter: JsonAdapter<List<GetRepeatingTask>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GetRepeatingTask::class.java),
      emptySet(), "tasks")

  private val nullableListOfTagAdapter: JsonAdapter<List<Tag>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(),
      "tags")

  private val nullableListOfNBoardListAdapter: JsonAdapter<List<NBoardList>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, NBoardList::class.java),
      emptySet(), "lists")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "deletedIds")

  override fun fromJson(reader: JsonReader): GetRepeatingTaskResponse {
    var tasks: List<GetRepeatingTask>? = null
    var tags: List<Tag>? = null
    var lists: List<NBoardList>? = null
    var deletedIds: List<Int>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for repeating_tasks fails at once, naming both the property and
        // the key.
        0 -> tasks = listOfGetRepeatingTaskAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tasks",
            "repeating_tasks", reader)
        1 -> tags = nullableListOfTagAdapter.fromJson(reader)
        2 -> lists = nullableListOfNBoardListAdapter.fromJson(reader)
        3 -> deletedIds = nullableListOfIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If repeating_tasks never appeared, tasks is still null here and missingProperty throws. A
    // duplicated key keeps the last value read.
    return GetRepeatingTaskResponse(
        tasks = tasks ?: throw Util.missingProperty("tasks", "repeating_tasks", reader),
        tags = tags,
        lists = lists,
        deletedIds = deletedIds
    )
  }

  override fun toJson(writer: JsonWriter, value: GetRepeatingTaskResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("repeating_tasks")
    listOfGetRepeatingTaskAdapter.toJson(writer, value.tasks)
    writer.name("tags")
    nullableListOfTagAdapter.toJson(writer, value.tags)
    writer.name("board_lists")
    nullableListOfNBoardListAdapter.toJson(writer, value.lists)
    writer.name("deleted_ids")
    nullableListOfIntAdapter.toJson(writer, value.deletedIds)
    writer.endObject()
  }

  /**
   * The initial capacity of 46 equals the result's length (21 + 24 + 1), so the builder never
   * grows.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("GetRepeatingTaskResponse").append(')')
    }
}
