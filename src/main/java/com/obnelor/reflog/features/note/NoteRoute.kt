/*
 * Defines a parcelable screen route that opens a NoteFragment, with the note id, text, board id,
 * schedule extras and a tag as its state. The fields can be set only through the two secondary
 * constructors, one from plain values and one from a Parcel, so writeToParcel and the Parcel
 * constructor must keep the same field order. createArgs passes on only the note id and the
 * schedule, flattened into numbers.
 */
package com.obnelor.reflog.features.note

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import app.router.ScreenArgs
import com.obnelor.reflog.deeplink.routes.RoutePath

@SuppressLint("ParcelCreator")
class NoteRoute(): Screen<NoteFragment>(){

    var noteId: String? = null
        private set
    var text: String? = null
        private set
    var boardId: String? = null
        private set
    var schedule: NoteExtras? = null
        private set

    private var tag: String? = null

    /**
     * The extras argument is stored in the schedule property.
     */
    constructor(noteId: String? = null, text: String? = null, boardId: String? = null, extras: NoteExtras? = null, tag: String? = null): this() {
        this.noteId = noteId
        this.text = text
        this.boardId = boardId
        this.schedule = extras
        this.tag = tag
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    constructor(parcel: Parcel) : this() {
        noteId = parcel.readString()
        text = parcel.readString()
        boardId = parcel.readString()
        schedule = parcel.readParcelable(NoteExtras::class.java.classLoader)
        tag = parcel.readString()
    }

    override fun createFragment(): NoteFragment {
        return NoteFragment()
    }

    override fun createArgs(): ScreenArgs {
        val args = ScreenArgs(RoutePath.NOTE_PATH.path)
        args.putString("note_id", noteId)
        // Each schedule value becomes null when schedule or its part is null; a 09:30 time is sent
        // as 34200 seconds of day.
        args.putInt("extra_type", schedule?.type?.let { NoteFactory.typeCode(it) })
        args.putLong("extra_date", schedule?.date?.toEpochDay())
        args.putInt("extra_time", schedule?.time?.toSecondOfDay())

        return args
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noteId)
        parcel.writeString(text)
        parcel.writeString(boardId)
        parcel.writeParcelable(schedule, 0)
        parcel.writeString(tag)
    }

    /**
     * Named CREATOR so the Parcelable machinery can find it when rebuilding routes.
     */
    companion object CREATOR : Parcelable.Creator<NoteRoute> {
        override fun createFromParcel(parcel: Parcel): NoteRoute {
            return NoteRoute(parcel)
        }

        override fun newArray(size: Int): Array<NoteRoute?> {
            return arrayOfNulls(size)
        }
    }


}

/**
 * The deep-link name of the note screen.
 */
typealias NotePath = NoteRoute
