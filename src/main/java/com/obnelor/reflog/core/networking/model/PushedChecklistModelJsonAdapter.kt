/*
 * Converts a PushedChecklistModel to and from a JSON object with the keys "checklist" and "items",
 * handing each value to an adapter obtained from the Moshi instance passed in. Reading collects
 * both values in any order and skips keys it does not know. It builds the model only after the
 * object closes. Writing emits both keys in a fixed order.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedChecklist
import com.obnelor.reflog.core.db.entity.PushedChecklistItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PushedChecklistModelJsonAdapter(moshi: Moshi) : JsonAdapter<PushedChecklistModel>() {
  /**
   * The index order here is what fromJson's when branches match on: 0 is checklist and 1 is items.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("checklist", "items")

  private val pushedChecklistAdapter: JsonAdapter<PushedChecklist> =
      moshi.adapter(PushedChecklist::class.java, emptySet(), "checklist")

  private val listOfPushedChecklistItemAdapter: JsonAdapter<List<PushedChecklistItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PushedChecklistItem::class.java),
      emptySet(), "items")

  override fun fromJson(reader: JsonReader): PushedChecklistModel? {
    var checklist: PushedChecklist? = null
    var items: List<PushedChecklistItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, while a repeated key simply overwrites the
        // earlier value.
        0 -> checklist = pushedChecklistAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("checklist", "checklist", reader)
        1 -> items = listOfPushedChecklistItemAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("items", "items", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key can only be detected once the whole object has been read, so it throws here
    // rather than inside the loop.
    return PushedChecklistModel(
        checklist = checklist ?: throw Util.missingProperty("checklist", "checklist", reader),
        items = items ?: throw Util.missingProperty("items", "items", reader)
    )
  }

  override fun toJson(writer: JsonWriter, pushedChecklistModel: PushedChecklistModel?) {
    if (pushedChecklistModel == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("checklist")
    pushedChecklistAdapter.toJson(writer, pushedChecklistModel.checklist)
    writer.name("items")
    listOfPushedChecklistItemAdapter.toJson(writer, pushedChecklistModel.items)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PushedChecklistModel)"
}
