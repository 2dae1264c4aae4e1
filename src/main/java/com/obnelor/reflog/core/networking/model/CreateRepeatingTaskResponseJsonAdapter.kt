/*
 * Converts the create-repeating-task reply between JSON and CreateRepeatingTaskResponse through
 * Moshi's streaming reader and writer. fromJson looks up each key in a table of five wire names
 * and hands its value to a delegate adapter built once in the constructor. It then checks that the
 * task arrived. toJson writes the same five names back in fixed order.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CreateRepeatingTaskResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CreateRepeatingTaskResponse>() {
  /**
   * The index of each name here is what selectName returns, and it must match the when branches in
   * fromJson, so inserting or reordering a name shifts every branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("repeating_task",
      "created_instances", "deleted_instance_ids", "tags", "board_lists")

  private val getRepeatingTaskAdapter: JsonAdapter<GetRepeatingTask> =
      moshi.adapter<GetRepeatingTask>(GetRepeatingTask::class.java, emptySet(), "task")

  private val nullableListOfGetNoteAdapter: JsonAdapter<List<GetNote>?> =
      moshi.adapter<List<GetNote>?>(Types.newParameterizedType(List::class.java,
      GetNote::class.java), emptySet(), "notes")

  /**
   * Int::class.javaObjectType makes the element type a boxed Integer, since a List cannot hold
   * primitive int.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "deletedInstanceIds")

  private val nullableListOfTagAdapter: JsonAdapter<List<Tag>?> =
      moshi.adapter<List<Tag>?>(Types.newParameterizedType(List::class.java, Tag::class.java),
      emptySet(), "tags")

  private val nullableListOfNBoardListAdapter: JsonAdapter<List<NBoardList>?> =
      moshi.adapter<List<NBoardList>?>(Types.newParameterizedType(List::class.java,
      NBoardList::class.java), emptySet(), "lists")

  /**
   * Locals start as null so that a missing key can be detected after the loop; a key repeated in
   * the object overwrites the earlier value, so the last one wins.
   */
  override fun fromJson(reader: JsonReader): CreateRepeatingTaskResponse {
    var task: GetRepeatingTask? = null
    var notes: List<GetNote>? = null
    var deletedInstanceIds: List<Int>? = null
    var tags: List<Tag>? = null
    var lists: List<NBoardList>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for repeating_task fails here at once, while an absent key only
        // fails after the loop.
        0 -> task = getRepeatingTaskAdapter.fromJson(reader) ?: throw Util.unexpectedNull("task",
            "repeating_task", reader)
        1 -> notes = nullableListOfGetNoteAdapter.fromJson(reader)
        2 -> deletedInstanceIds = nullableListOfIntAdapter.fromJson(reader)
        3 -> tags = nullableListOfTagAdapter.fromJson(reader)
        4 -> lists = nullableListOfNBoardListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys such as "extra": 1 are skipped along with their whole value, so extra
          // fields do not break decoding.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The four list fields are passed through as read, so each stays null when its key is missing
    // or null.
    return CreateRepeatingTaskResponse(
        task = task ?: throw Util.missingProperty("task", "repeating_task", reader),
        notes = notes,
        deletedInstanceIds = deletedInstanceIds,
        tags = tags,
        lists = lists
    )
  }

  override fun toJson(writer: JsonWriter, value: CreateRepeatingTaskResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("repeating_task")
    getRepeatingTaskAdapter.toJson(writer, value.task)
    writer.name("created_instances")
    nullableListOfGetNoteAdapter.toJson(writer, value.notes)
    writer.name("deleted_instance_ids")
    nullableListOfIntAdapter.toJson(writer, value.deletedInstanceIds)
    writer.name("tags")
    nullableListOfTagAdapter.toJson(writer, value.tags)
    writer.name("board_lists")
    nullableListOfNBoardListAdapter.toJson(writer, value.lists)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(" + "CreateRepeatingTaskResponse" + ")"
}
