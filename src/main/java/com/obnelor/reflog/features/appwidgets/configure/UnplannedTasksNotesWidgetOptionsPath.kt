/*
 * Describes the navigation target for the widget options screen, holding the widget id and whether
 * the tasks or the notes options apply, and makes it Parcelable. createFragment builds the options
 * fragment, which reads both values back through the getters. CREATOR rebuilds instances through
 * the Parcel constructor.
 */
package com.obnelor.reflog.features.appwidgets.configure

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class UnplannedTasksNotesWidgetOptionsPath(private val appWidgetId: Int, private val isTasksOption: Boolean)
    : Screen<UnplannedTasksNotesWidgetOptionsFragment>() {

    /**
     * The boolean comes back from a single byte, and any nonzero byte means tasks.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readByte().toInt() != 0)

    companion object {
        // @JvmField exposes CREATOR as the static field Android looks up when unparcelling this
        // class.
        @JvmField val CREATOR = UnplannedTasksNotesWidgetOptionsPathCreator()
    }

    override fun createFragment(): UnplannedTasksNotesWidgetOptionsFragment {
        return UnplannedTasksNotesWidgetOptionsFragment()
    }

    fun isTasksOption() = isTasksOption

    fun getAppWidgetId() = appWidgetId

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(appWidgetId)
        // Parcel has no boolean writer here, so the flag is stored as the byte 1 or 0, matching
        // the constructor's read.
        parcel.writeByte(if (isTasksOption) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class UnplannedTasksNotesWidgetOptionsPathCreator : Parcelable.Creator<UnplannedTasksNotesWidgetOptionsPath> {
        override fun createFromParcel(parcel: Parcel): UnplannedTasksNotesWidgetOptionsPath {
            return UnplannedTasksNotesWidgetOptionsPath(parcel)
        }

        override fun newArray(size: Int): Array<UnplannedTasksNotesWidgetOptionsPath?> {
            return arrayOfNulls(size)
        }
    }
}
