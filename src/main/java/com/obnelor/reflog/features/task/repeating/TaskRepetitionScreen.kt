/*
 * A parcelable route to the repeat picker that carries a task's repeat mode, reminder metadata,
 * start date and optional end time. The fields are mutable so that applyState can copy a
 * RepetitionState into the route. writeToParcel and the Parcel constructor must handle the same
 * four values in the same order. Values missing on read fall back to defaults.
 */
package com.obnelor.reflog.features.task.repeating

import android.os.Parcel
import app.router.Screen
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.parseMode
import com.obnelor.reflog.features.reminders.repeat.RepetitionState
import com.obnelor.reflog.utils.nonZeroLongOrNull
import com.obnelor.reflog.utils.toZonedDateTime
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import android.os.Parcelable

class TaskRepetitionScreen(
    var mode: RepeatMode,
    var metadata: ReminderMetadata,
    var startTime: LocalDate,
    var endTimestamp: ZonedDateTime?
) : Screen<TaskRepetitionSelectorFragment>() {

    override fun createFragment(): TaskRepetitionSelectorFragment {
        return TaskRepetitionSelectorFragment()
    }

    /**
     * Replaces all four fields at once with the state's values.
     */
    fun applyState(state: RepetitionState) {
        this.mode = state.mode
        this.metadata = state.metadata
        this.startTime = state.startTime
        this.endTimestamp = state.endTime
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(mode.key)
        parcel.writeString(metadata.toJson())
        // The start date is stored as an epoch day, so 1970-01-11 is written as 10.
        parcel.writeLong(startTime.toEpochDay())
        // 0 marks a missing end time
        parcel.writeLong(endTimestamp?.toEpochSecond() ?: 0L)
    }

    /**
     * Reads in the same order as writeToParcel. A null mode becomes WEEKLY and null metadata
     * becomes the default. A zero long read back counts as absent, so the start date becomes today
     * and the end time becomes null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?.let { parseMode(it) } ?: RepeatMode.WEEKLY,
        parcel.readString()?.let { ReminderMetadata.fromJson(it) } ?: ReminderMetadata.createDefault(),
        nonZeroLongOrNull(parcel.readLong())?.let { LocalDate.ofEpochDay(it) } ?: LocalDate.now(),
        nonZeroLongOrNull(parcel.readLong())?.let { toZonedDateTime(it) }
    )

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskRepetitionScreen> {
        override fun createFromParcel(parcel: Parcel): TaskRepetitionScreen {
            return TaskRepetitionScreen(parcel)
        }

        override fun newArray(size: Int): Array<TaskRepetitionScreen?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * The repeat picker route under its other name.
 */
typealias TaskRepetitionSelectorPath = TaskRepetitionScreen
