/*
 * Request body that sends a batch of reminder updates under the single required key reminders.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReminderUpdateRequest(
    @Json(name = "reminders")
    val reminders: List<UpdateReminder>
)
