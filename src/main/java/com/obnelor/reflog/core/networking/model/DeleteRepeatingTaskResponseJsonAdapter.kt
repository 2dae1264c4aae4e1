/*
 * Converts between JSON and DeleteRepeatingTaskResponse. fromJson matches the id and
 * deleted_instance_ids keys against a name table, skips any other key, and requires id before
 * building the result. toJson writes both names back in that order.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeleteRepeatingTaskResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<DeleteRepeatingTaskResponse>() {
  /**
   * Index 0 is id and index 1 is deleted_instance_ids, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "deleted_instance_ids")

  private val intAdapter: JsonAdapter<Int> =
      moshi.adapter<Int>(Int::class.java, emptySet(), "taskId")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java,
      Int::class.javaObjectType), emptySet(), "deletedInstanceIds")

  override fun fromJson(reader: JsonReader): DeleteRepeatingTaskResponse {
    var taskId: Int? = null
    var deletedInstanceIds: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null id throws here, while a missing id throws missingProperty after endObject.
        0 -> taskId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taskId", "id", reader)
        // An absent or null deleted_instance_ids leaves the list null, so callers must handle null
        // as well as empty.
        1 -> deletedInstanceIds = nullableListOfIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject must run before construction so that the reader is left positioned after this
    // object for any enclosing parse.
    reader.endObject()
    return DeleteRepeatingTaskResponse(
        taskId = taskId ?: throw Util.missingProperty("taskId", "id", reader),
        deletedInstanceIds = deletedInstanceIds
    )
  }

  override fun toJson(writer: JsonWriter, value: DeleteRepeatingTaskResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.taskId)
    writer.name("deleted_instance_ids")
    nullableListOfIntAdapter.toJson(writer, value.deletedInstanceIds)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(" + "DeleteRepeatingTaskResponse" + ")"
}
