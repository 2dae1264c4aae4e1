/*
 * Records an instance id belonging to a repeating task, together with its original timestamp, in a
 * Room table with a matching JSON form.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The composite key lets one repeating task have many instances, but each (rtask_id, instance_id)
 * pair is stored once.
 */
@Entity(tableName = "repeating_task_instances", primaryKeys = ["rtask_id", "instance_id"])
@JsonClass(generateAdapter = true)
data class RepeatingTaskInstance(
        @ColumnInfo(name = "rtask_id") @Json(name = "rtask_id")
        val repeatingTaskId: String,

        @ColumnInfo(name = "instance_id") @Json(name = "instance_id")
        val taskId: String,

        @ColumnInfo(name = "original_timestamp") @Json(name = "original_timestamp")
        val timestamp: Long
)
