/*
 * Reads and writes a NoteModel as a JSON object with nine snake_case keys, delegating each value
 * to an adapter that the given Moshi instance builds in the constructor. fromJson collects the
 * values into local nullable variables as keys arrive in any order, skips unknown keys, and then
 * enforces the required fields when it builds the model. The keys "note", "tags" and "synced_at"
 * are required and non-null; every other key may be absent or null. toJson writes all nine keys in
 * declaration order.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Note
import com.obnelor.reflog.core.db.entity.SingleReminder
import com.obnelor.reflog.features.note.NoteBoardList
import com.squareup.moshi.Moshi

class NoteModelJsonAdapter(moshi: Moshi): com.squareup.moshi.JsonAdapter<NoteModel>() {
    /**
     * Each name's position in this table is the index that selectName returns, and that index
     * picks the when branch in fromJson; the two must stay in step.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("note", "tags", "checklist", "single_reminder", "reminders", "board_list", "sync_id", "synced_at", "schema_version")
    private val noteAdapter: com.squareup.moshi.JsonAdapter<Note> = moshi.adapter(Note::class.java, kotlin.collections.emptySet(), "note")
    private val listOfStringAdapter: com.squareup.moshi.JsonAdapter<List<String>> = moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java, String::class.java), kotlin.collections.emptySet(), "tags")
    private val nullableChecklistModelAdapter: com.squareup.moshi.JsonAdapter<ChecklistModel?> = moshi.adapter(ChecklistModel::class.java, kotlin.collections.emptySet(), "checklist")
    private val nullableSingleReminderAdapter: com.squareup.moshi.JsonAdapter<SingleReminder?> = moshi.adapter(SingleReminder::class.java, kotlin.collections.emptySet(), "reminder")
    private val nullableListOfSingleReminderAdapter: com.squareup.moshi.JsonAdapter<List<SingleReminder>?> = moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java, SingleReminder::class.java), kotlin.collections.emptySet(), "reminders")
    private val nullableNoteBoardListAdapter: com.squareup.moshi.JsonAdapter<NoteBoardList?> = moshi.adapter(NoteBoardList::class.java, kotlin.collections.emptySet(), "list")
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "syncId")
    /**
     * Long::class.java gives the primitive long adapter, so "synced_at" cannot hold null.
     */
    private val longAdapter: com.squareup.moshi.JsonAdapter<Long> = moshi.adapter(Long::class.java, kotlin.collections.emptySet(), "syncedAt")
    private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(), "schemaVersion")
    override fun fromJson(reader: com.squareup.moshi.JsonReader): NoteModel {
        reader.beginObject()
        var note: Note? = null
        var tags: List<String>? = null
        var checklist: ChecklistModel? = null
        var reminder: SingleReminder? = null
        var reminders: List<SingleReminder>? = null
        var list: NoteBoardList? = null
        var syncId: String? = null
        // syncedAt is held as Long? only so that an absent key can be told apart after the loop.
        var syncedAt: Long? = null
        var schemaVersion: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null for "note" or "tags" fails at once, because the model fields are
                // non-null.
                0 -> note = noteAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("note", "note", reader)
                1 -> tags = listOfStringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("tags", "tags", reader)
                // The optional fields keep null both when the key is absent and when its value is
                // JSON null, so the two cases cannot be told apart after reading.
                2 -> checklist = nullableChecklistModelAdapter.fromJson(reader)
                3 -> reminder = this.nullableSingleReminderAdapter.fromJson(reader)
                4 -> reminders = this.nullableListOfSingleReminderAdapter.fromJson(reader)
                5 -> list = this.nullableNoteBoardListAdapter.fromJson(reader)
                6 -> syncId = this.nullableStringAdapter.fromJson(reader)
                // A null timestamp is reported under its JSON key "synced_at" as well as its
                // property name.
                7 -> syncedAt = longAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("syncedAt", "synced_at", reader)
                8 -> schemaVersion = this.nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Skipping both the name and the value keeps the reader aligned on the next
                    // key, so fields added by newer writers are ignored instead of failing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing required keys are detected here, after the whole object has been consumed. For
        // example, {"note":{…},"tags":[]} with no "synced_at" throws even though all the other
        // fields are optional.
        return NoteModel(note = note
                ?: throw com.squareup.moshi.internal.Util.missingProperty("note", "note", reader), tags = tags
                ?: throw com.squareup.moshi.internal.Util.missingProperty("tags", "tags", reader), checklist = checklist, reminder = reminder, reminders = reminders, list = list, syncId = syncId, syncedAt = syncedAt
                ?: throw com.squareup.moshi.internal.Util.missingProperty("syncedAt", "synced_at", reader), schemaVersion = schemaVersion)
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: NoteModel?) {
        if (value == null) {
            // Top-level nulls are refused here; callers that need null support must wrap this
            // adapter with nullSafe().
            throw kotlin.NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("note")
        this.noteAdapter.toJson(writer, value.note)
        writer.name("tags")
        this.listOfStringAdapter.toJson(writer, value.tags)
        writer.name("checklist")
        // The nested checklist is written through the ChecklistModel adapter that Moshi supplies,
        // so its own keys and null rules apply inside this object.
        this.nullableChecklistModelAdapter.toJson(writer, value.checklist)
        writer.name("single_reminder")
        this.nullableSingleReminderAdapter.toJson(writer, value.reminder)
        writer.name("reminders")
        this.nullableListOfSingleReminderAdapter.toJson(writer, value.reminders)
        writer.name("board_list")
        this.nullableNoteBoardListAdapter.toJson(writer, value.list)
        writer.name("sync_id")
        this.nullableStringAdapter.toJson(writer, value.syncId)
        writer.name("synced_at")
        this.longAdapter.toJson(writer, value.syncedAt)
        writer.name("schema_version")
        // Null optional values are handed to the writer, which omits or writes them depending on
        // its serializeNulls setting.
        this.nullableIntAdapter.toJson(writer, value.schemaVersion)
        writer.endObject()
    }

    /**
     * A capacity of 31 matches "GeneratedJsonAdapter(NoteModel)" exactly: 21 + 9 + 1.
     */
    override fun toString(): String = buildString(31) { append("GeneratedJsonAdapter(").append("NoteModel").append(')') }
}
