package com.obnelor.reflog.features.task.repeating.details

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * Opens the repeating task editor: an existing task by id, or a new one, optionally made from a
 * bookmark (logId) or a note (from).
 */
class RepeatingTaskDetailPath(
    private val id: String? = null,
    private val logId: String? = null,
    private val from: String? = null,
    private val extras: RepeatingTaskParams? = null
) : Screen<RepeatingTaskFragment>() {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(RepeatingTaskParams::class.java.classLoader)
    )

    fun sourceId(): String? = id

    fun fromBookmarkId(): String? = logId

    fun fromNoteId(): String? = from

    fun bookmarkParams(): RepeatingTaskParams? = extras

    override fun createFragment(): RepeatingTaskFragment {
        return RepeatingTaskFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(logId)
        parcel.writeString(from)
        parcel.writeParcelable(extras, flags)
    }

    companion object CREATOR : Parcelable.Creator<RepeatingTaskDetailPath> {
        override fun createFromParcel(parcel: Parcel): RepeatingTaskDetailPath = RepeatingTaskDetailPath(parcel)

        override fun newArray(size: Int): Array<RepeatingTaskDetailPath?> = arrayOfNulls(size)
    }
}

/**
 * The editor route under its other name.
 */
typealias RepeatingTaskPath = RepeatingTaskDetailPath

/**
 * fromBookmark marks a task made from a bookmark the user just created.
 */
data class RepeatingTaskParams(val fromBookmark: Boolean = false) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt() == 1)

    fun isNewBookmark(): Boolean = fromBookmark

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (fromBookmark) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RepeatingTaskParams> {
        override fun createFromParcel(parcel: Parcel): RepeatingTaskParams = RepeatingTaskParams(parcel)

        override fun newArray(size: Int): Array<RepeatingTaskParams?> = arrayOfNulls(size)
    }
}
