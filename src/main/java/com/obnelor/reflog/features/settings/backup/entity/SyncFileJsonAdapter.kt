/*
 * Reads and writes the JSON envelope for one backup item: a required type string, nullable slots
 * for note, tag, board list, bookmark, user reminder and checklist models, and a nullable schema
 * version. fromJson hands each slot to the adapter Moshi supplies for its model and records in a
 * bit mask which fields appeared. It then builds SyncFile through a cached reflective constructor
 * that applies defaults for the fields that did not appear. toJson writes the same keys back in a
 * fixed order.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SyncFileJsonAdapter(moshi: Moshi) : JsonAdapter<SyncFile>() {
  /**
   * Position in this list is the index selectName returns, so it must stay in step with the when
   * branches and the mask bits in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "note",
      "tag",
      "board_list",
      "bookmark",
      "user_reminder",
      "checklist",
      "schema_version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableNoteModelAdapter: JsonAdapter<NoteModel?> =
      moshi.adapter(NoteModel::class.java, emptySet(), "note")

  private val nullableTagModelAdapter: JsonAdapter<TagModel?> =
      moshi.adapter(TagModel::class.java, emptySet(), "tag")

  private val nullableBoardListModelAdapter: JsonAdapter<BoardListModel?> =
      moshi.adapter(BoardListModel::class.java, emptySet(), "boardList")

  private val nullableBookmarkModelAdapter: JsonAdapter<BookmarkModel?> =
      moshi.adapter(BookmarkModel::class.java, emptySet(), "bookmark")

  private val nullableUserReminderModelAdapter: JsonAdapter<UserReminderModel?> =
      moshi.adapter(UserReminderModel::class.java, emptySet(), "reminder")

  private val nullableChecklistModelAdapter: JsonAdapter<ChecklistModel?> =
      moshi.adapter(ChecklistModel::class.java, emptySet(), "checklist")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "schemaVersion")

  // Cached synthetic constructor that applies the defaults for absent fields.
  @Volatile
  private var constructorRef: Constructor<SyncFile>? = null

  override fun fromJson(reader: JsonReader): SyncFile {
    var type: String? = null
    var note: NoteModel? = null
    var tag: TagModel? = null
    var boardList: BoardListModel? = null
    var bookmark: BookmarkModel? = null
    var userReminder: UserReminderModel? = null
    var checklist: ChecklistModel? = null
    var schemaVersion: Int? = null
    // A cleared bit marks a parameter that was read and must not take its default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null type fails here; an absent type fails only after endObject, with
        // missingProperty.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        1 -> {
          note = nullableNoteModelAdapter.fromJson(reader)
          // The bit is cleared even when the value is an explicit null, so that null is kept
          // instead of the default; input holding only type and tag ends with mask -1 and ~4,
          // which is -5.
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          tag = nullableTagModelAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          boardList = nullableBoardListModelAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          bookmark = nullableBookmarkModelAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          userReminder = nullableUserReminderModelAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          checklist = nullableChecklistModelAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          schemaVersion = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // The signature is the eight field types, then an int mask and the marker; two threads missing
    // the cache at once both look it up and store the same constructor.
    val localConstructor: Constructor<SyncFile> = this.constructorRef
        ?: SyncFile::class.java.getDeclaredConstructor(String::class.java, NoteModel::class.java,
            TagModel::class.java, BoardListModel::class.java, BookmarkModel::class.java,
            UserReminderModel::class.java, ChecklistModel::class.java, Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
    // No branch clears bit 0, the type bit; type is passed as read, or the call throws before
    // construction.
    return localConstructor.newInstance(
        type ?: throw Util.missingProperty("type", "type", reader),
        note,
        tag,
        boardList,
        bookmark,
        userReminder,
        checklist,
        schemaVersion,
        mask0,
        /* DefaultConstructorMarker */ null
    )
  }

  override fun toJson(writer: JsonWriter, value: SyncFile?) {
    // Wrapping this adapter with nullSafe writes JSON null instead of throwing.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its slot is null; Moshi's JsonWriter omits such pairs unless
    // serializeNulls is enabled.
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("note")
    nullableNoteModelAdapter.toJson(writer, value.note)
    writer.name("tag")
    nullableTagModelAdapter.toJson(writer, value.tag)
    writer.name("board_list")
    nullableBoardListModelAdapter.toJson(writer, value.boardList)
    writer.name("bookmark")
    nullableBookmarkModelAdapter.toJson(writer, value.bookmark)
    writer.name("user_reminder")
    // The reminder property goes out under user_reminder, the key read back at index 5.
    nullableUserReminderModelAdapter.toJson(writer, value.reminder)
    writer.name("checklist")
    nullableChecklistModelAdapter.toJson(writer, value.checklist)
    writer.name("schema_version")
    nullableIntAdapter.toJson(writer, value.schemaVersion)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("SyncFile").append(')') }
}
