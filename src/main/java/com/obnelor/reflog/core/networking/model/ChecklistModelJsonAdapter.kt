/*
 * Converts ChecklistModel to and from a JSON object with the keys "checklist" and "items", passing
 * each value to an adapter obtained from the Moshi instance at construction time. fromJson accepts
 * the keys in any order, keeps the last value seen for a repeated key, skips unknown keys, and
 * builds the model only after endObject. toJson writes both keys in a fixed order.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Checklist
import com.obnelor.reflog.core.db.entity.ChecklistItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * GENERATED CODE by Moshi Kotlin codegen.
 */
@Suppress("unused")
class ChecklistModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChecklistModel>() {
  /**
   * The position in this list is the number selectName returns, so 0 means "checklist" and 1 means
   * "items"; reordering these names without changing the when branches would swap the two fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("checklist", "items")

  @Suppress("RemoveRedundantQualifierName")
  private val checklistAdapter: JsonAdapter<Checklist> = moshi.adapter<Checklist>(Checklist::class.java, emptySet(),
      "checklist")

  @Suppress("RemoveRedundantQualifierName")
  private val listOfChecklistItemAdapter: JsonAdapter<List<ChecklistItem>> =
      moshi.adapter<List<ChecklistItem>>(Types.newParameterizedType(List::class.java,
      ChecklistItem::class.java), emptySet(), "items")

  override fun fromJson(reader: JsonReader): ChecklistModel {
    var checklist: Checklist? = null
    var items: List<ChecklistItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with JSON null fails here at once via unexpectedNull, while a key that
        // never appears is reported only after the loop via missingProperty.
        0 -> checklist = checklistAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checklist",
            "checklist", reader)
        1 -> items = listOfChecklistItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
            "items", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ChecklistModel(
        checklist = checklist ?: throw Util.missingProperty("checklist", "checklist", reader),
        items = items ?: throw Util.missingProperty("items", "items", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ChecklistModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("checklist")
    checklistAdapter.toJson(writer, value.checklist)
    writer.name("items")
    listOfChecklistItemAdapter.toJson(writer, value.items)
    writer.endObject()
  }

  /**
   * The capacity 36 equals the 21-character prefix plus the 14-character type name plus the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ChecklistModel").append(')')
  }
}
