/*
 * Converts FullSyncRequest to and from JSON with Moshi. Reading walks the object's keys and fills
 * up to six id lists through one shared list adapter. For each key it sees, it clears one bit in
 * an int mask, then hands the lists and the mask to the class's default-argument constructor. That
 * constructor is looked up by reflection once and cached. Writing emits all six keys in a fixed
 * order.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FullSyncRequestJsonAdapter(moshi: Moshi) : JsonAdapter<FullSyncRequest>() {
    /**
     * Cached constructor lookup; if two threads fill it at the same time, both find the same
     * constructor, so either write gives the same result.
     */
    @Volatile
    private var constructorRef: Constructor<FullSyncRequest>? = null

    /**
     * The order of keys here fixes the indexes selectName returns, from 0 for note_ids up to 5 for
     * template_ids.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("note_ids",
            "repeating_task_ids", "tag_ids", "board_list_ids", "reminder_ids", "template_ids")
    /**
     * One adapter serves all six fields because they share the type List<Int>?.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "noteIds")
    override fun fromJson(reader: JsonReader): FullSyncRequest {
        reader.beginObject()
        // Every bit still set in mask0 marks a parameter that takes its default value.
        var mask0 = -1
        var noteIds: List<Int>? = null
        var rtaskIds: List<Int>? = null
        var tagIds: List<Int>? = null
        var boardListIds: List<Int>? = null
        var reminderIds: List<Int>? = null
        var templateIds: List<Int>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped along with its value, so extra fields don't stop
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    noteIds = nullableListOfIntAdapter.fromJson(reader)
                    // Clearing bit 0 marks noteIds as given, even when its JSON value is null.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    rtaskIds = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    tagIds = nullableListOfIntAdapter.fromJson(reader)
                    // With only tag_ids present, mask0 ends as 0xfffffffb: bit 2 is clear, and the
                    // other five parameters take their defaults.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    boardListIds = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    reminderIds = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    templateIds = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Kotlin's default-argument constructor takes the six lists, then the int mask, then a
        // marker argument, and uses a parameter's default wherever its mask bit is set.
        val localConstructor: Constructor<FullSyncRequest> = this.constructorRef
                ?: FullSyncRequest::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                        List::class.java, List::class.java, List::class.java, List::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The marker is passed as null because it serves only to tell this constructor apart from
        // the primary one.
        return localConstructor.newInstance(noteIds, rtaskIds, tagIds, boardListIds, reminderIds,
                templateIds, mask0, null)
    }

    /**
     * A null value throws here, while an adapter wrapped with nullSafe() writes JSON null instead.
     * Null lists still go to the list adapter, so whether their keys appear depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: FullSyncRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("note_ids")
        nullableListOfIntAdapter.toJson(writer, value.noteIds)
        writer.name("repeating_task_ids")
        nullableListOfIntAdapter.toJson(writer, value.rtaskIds)
        writer.name("tag_ids")
        nullableListOfIntAdapter.toJson(writer, value.tagIds)
        writer.name("board_list_ids")
        nullableListOfIntAdapter.toJson(writer, value.boardListIds)
        writer.name("reminder_ids")
        nullableListOfIntAdapter.toJson(writer, value.reminderIds)
        writer.name("template_ids")
        nullableListOfIntAdapter.toJson(writer, value.templateIds)
        writer.endObject()
    }

    /**
     * Capacity 37 is exactly the length of the string built here.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("FullSyncRequest").append(')')
        }
}
