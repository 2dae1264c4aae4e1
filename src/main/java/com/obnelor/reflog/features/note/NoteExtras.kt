/*
 * Optional values for a note (text, type, date, time) plus two flags, made Parcelable.
 * writeToParcel encodes each field in a fixed order, and CREATOR rebuilds the object through the
 * Parcel constructor, which reads back in that same order. Missing values become sentinels on
 * write and are turned back into nulls on read.
 */
package com.obnelor.reflog.features.note

import android.os.Parcel
import android.os.Parcelable
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.datetime.nonZeroLongOrNull
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

data class NoteExtras(
    val title: String? = null,
    val description: String? = null,
    val type: NoteType? = null,
    val date: LocalDate? = null,
    val time: LocalTime? = null,
    val showToastWhenSaved: Boolean = false,
    val setBookmarkImportedResult: Boolean = false) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field means changing
     * both places, or later fields are read from the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        title = parcel.readString(),
        description = parcel.readString(),
        type = parcel.readInt().nonNegativeOrNull()?.let { typeFromInt(it) },
        date = parcel.readLong().nonZeroLongOrNull()?.let { LocalDate.ofEpochDay(it) },
        time = parcel.readInt().nonNegativeOrNull()?.let { LocalTime.ofSecondOfDay(it.toLong()) },
        showToastWhenSaved = parcel.readByte() != 0.toByte(),
        setBookmarkImportedResult = parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        // -1 (or 0 for the date) marks a missing value
        dest.writeInt(type?.let { typeToInt(it) } ?: -1)

        dest.writeLong(date?.toEpochDay() ?: 0L)
        // Time is stored as its second of day, 0 to 86399, so sub-second parts are lost:
        // 09:30:15.5 comes back as 09:30:15.
        dest.writeInt(time?.toSecondOfDay() ?: -1)

        // Booleans travel as one byte each, and the reader treats any nonzero byte as true.
        dest.writeByte(if (showToastWhenSaved) { 1 } else { 0 })
        dest.writeByte(if (setBookmarkImportedResult) { 1 } else { 0 })
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NoteExtras> {
        override fun createFromParcel(parcel: Parcel): NoteExtras {
            return NoteExtras(parcel)
        }

        override fun newArray(size: Int): Array<NoteExtras?> {
            return arrayOfNulls(size)
        }
    }
}
