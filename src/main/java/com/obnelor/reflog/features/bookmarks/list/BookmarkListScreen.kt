/*
 * Describes how to open the bookmark list with an optional date, time and label, and packs them
 * into a Parcel so the screen can be restored. Each null is written as a sentinel and turned back
 * into null when the Parcel is read.
 */
package com.obnelor.reflog.features.bookmarks.list

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import app.ui.util.emptyAsNull
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.datetime.nonZeroLongOrNull
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class BookmarkListScreen(
        val date: LocalDate?,
        val time: LocalTime?,
        val label: String? = null
): Screen<BookmarkListFragment>() {

    override fun createFragment(): BookmarkListFragment {
        return BookmarkListFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // 0 stands for no date, and a time of 01:30 is written as 5400 seconds, with -1 meaning no
        // time.
        parcel.writeLong(date?.toEpochDay() ?: 0)
        parcel.writeInt(time?.toSecondOfDay() ?: -1)
        // An empty string stands for a null label, and emptyAsNull restores it.
        parcel.writeString(label ?: "")
    }

    /**
     * The fields must be read in the same order and with the same types as writeToParcel writes
     * them.
     */
    constructor(parcel: Parcel): this(
            parcel.readLong().nonZeroLongOrNull()?.let { LocalDate.ofEpochDay(it) },
            parcel.readInt().nonNegativeOrNull()?.let { LocalTime.ofSecondOfDay(it.toLong()) },
            parcel.readString()?.emptyAsNull()
    )

    companion object CREATOR : Parcelable.Creator<BookmarkListScreen> {
        override fun createFromParcel(parcel: Parcel): BookmarkListScreen {
            return BookmarkListScreen(parcel)
        }

        override fun newArray(size: Int): Array<BookmarkListScreen?> {
            return arrayOfNulls(size)
        }
    }
}
