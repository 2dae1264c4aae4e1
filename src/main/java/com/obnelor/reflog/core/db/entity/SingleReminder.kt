/*
 * A one-off reminder that Room stores in single_reminders and Moshi serializes through an adapter
 * generated from these annotations. The same snake_case names serve as both the column names and
 * the JSON keys, and relative_time is the only nullable field.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Entity(tableName = "single_reminders")
@JsonClass(generateAdapter = true)
data class SingleReminder(
        @PrimaryKey @ColumnInfo(name = "id") @Json(name = "id") val id: String,
        @ColumnInfo(name = "timestamp") @Json(name = "timestamp") val timestamp: Long,
        @ColumnInfo(name = "type") @Json(name = "type") val type: Int,
        @ColumnInfo(name = "relative_time") @Json(name = "relative_time") val relativeTime: String?,
        @ColumnInfo(name = "created_at") @Json(name = "created_at") val createdAt: Long)
