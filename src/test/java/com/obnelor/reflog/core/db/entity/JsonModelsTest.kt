/*
 * Checks the hand-written Moshi adapters for notes, reminders and board lists against sample JSON.
 * Parsing a sample and writing it back must give the same keys with the same values, including
 * nulls and numbers with fractions. A note missing title must fail to parse with
 * JsonDataException.
 */
package com.obnelor.reflog.core.db.entity

import com.obnelor.reflog.core.networking.model.NBoardListJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * The backend and the backups speak these models through the project's own adapters: what comes
 * in goes out under the same field names, and a missing required field is refused.
 */
class JsonModelsTest {

    private val moshi = Moshi.Builder().build()

    /**
     * A sample note in which completed_at and rtask_id are null and synced_at has a fraction, so
     * both null handling and decimal numbers are exercised.
     */
    private val note = """{"id":"n1","server_id":7,"title":"Buy milk","description":"2 l","start_date":20000,
        "start_time":32400,"timestamp":1728000000,"floating_timezone":0,"created_at":1,"updated_at":2,
        "completed_at":null,"note_type":1,"task_status":0,"priority":2,"auto_generated":0,"rtask_id":null,
        "rtask_excluded":0,"is_deleted":0,"synced_at":3.5}"""

    private val reminder = """{"id":"r1","server_id":null,"title":"Stretch","description":"","repeat_mode":"daily",
        "start_timestamp":1728000000,"end_timestamp":null,"alarm_time":64800,"metadata":"{}","enabled":1,
        "created_at":1,"updated_at":2,"done_note":0,"is_deleted":0,"show_timeline":1,"skip_sync":0,"synced_at":null}"""

    private val boardList = """{"id":"l1","server_id":3,"board_id":"b1","title":"Home","color":"#43A047",
        "sort_order":2,"board_order":16384.0,"created_at":1,"updated_at":2,"is_deleted":0,"is_archived":1,"synced_at":null}"""

    /**
     * serializeNulls keeps null fields in the output, so keys such as completed_at still appear
     * and the key sets can match. Values are compared as strings, so a number written back in a
     * different form from the sample's fails. The key is passed as the message so a failure names
     * the field.
     */
    private fun <T> assertRoundTrip(adapter: JsonAdapter<T>, json: String) {
        val back = JSONObject(adapter.serializeNulls().toJson(adapter.fromJson(json)))
        val given = JSONObject(json)
        assertEquals(given.keys().asSequence().toSet(), back.keys().asSequence().toSet())
        given.keys().forEach { assertEquals(it, given.get(it).toString(), back.get(it).toString()) }
    }

    @Test
    fun noteReminderAndBoardListKeepTheirFieldsThroughTheirAdapters() {
        assertRoundTrip(NoteJsonAdapter(moshi), note)
        assertRoundTrip(ReminderJsonAdapter(moshi), reminder)
        assertRoundTrip(NBoardListJsonAdapter(moshi), boardList)
    }

    @Test
    fun aMissingRequiredFieldIsRefused() {
        // This is the same note with only title removed, so the failure can come only from that
        // field.
        val withoutTitle = JSONObject(note).apply { remove("title") }.toString()
        assertThrows(JsonDataException::class.java) { NoteJsonAdapter(moshi).fromJson(withoutTitle) }
    }
}
