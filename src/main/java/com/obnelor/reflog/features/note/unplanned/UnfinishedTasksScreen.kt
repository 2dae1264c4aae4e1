/*
 * Navigation screen for unfinished tasks that opens an UnplannedTasksFragment of kind
 * OVERDUE_TASKS. It defines no params, so the interface's empty getParams applies. Its parcel
 * carries only the superclass state.
 */
package com.obnelor.reflog.features.note.unplanned

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.xiayihui.tools.R

class UnfinishedTasksScreen(): Screen<UnplannedTasksFragment>(), ListScreen {
    override fun createFragment(): UnplannedTasksFragment {
        return UnplannedTasksFragment()
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.unfinished_tasks_screen_title)
    }

    override val type: UnplannedKind = UnplannedKind.OVERDUE_TASKS

    override val analyticsName: String = "unfinished tasks"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nothing is read beyond what the superclass wrote, so restoring from a parcel builds a fresh
     * screen.
     */
    constructor(parcel: Parcel): this()

    companion object CREATOR : Parcelable.Creator<UnfinishedTasksScreen> {
        override fun createFromParcel(parcel: Parcel): UnfinishedTasksScreen {
            return UnfinishedTasksScreen(parcel)
        }

        override fun newArray(size: Int): Array<UnfinishedTasksScreen?> {
            return arrayOfNulls(size)
        }
    }
}
