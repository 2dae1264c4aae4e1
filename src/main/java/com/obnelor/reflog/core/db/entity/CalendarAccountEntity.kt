package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A calendar of the device, copied from the calendar provider. systemVisible is the provider's
 * visibility flag (1 or 0).
 */
@Entity(tableName = "calendar_accounts")
data class CalendarAccountEntity(
    @PrimaryKey
    @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "display_name") val displayName: String?,
    @ColumnInfo(name = "owner") val owner: String?,
    @ColumnInfo(name = "color") val color: Int,
    @ColumnInfo(name = "system_visible") val systemVisible: Int
)

/**
 * Whether the app shows a calendar (1) or hides it (0); kept apart from the copied accounts so a
 * new sync does not reset it.
 */
@Entity(tableName = "calendar_account_visibility")
data class CalendarAccountVisibility(
    @PrimaryKey
    @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "app_visible") val appVisible: Int
)
