/*
 * Navigation screen for the completed tasks of one board list. It opens an UnplannedTasksFragment
 * of kind BOARD_LIST_COMPLETED_TASKS and exposes the list id under "list_id", the key
 * BoardListCompletedProvider.setParams reads. The list name is shown as the subtitle. For
 * parceling, the superclass state is written first, then listId and listName, and the Parcel
 * constructor reads the two strings back in that order.
 */
package com.obnelor.reflog.features.note.unplanned

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.xiayihui.tools.R

class BoardListCompletedScreen(private val listId: String, private val listName: String): Screen<UnplannedTasksFragment>(), ListScreen {
    override fun createFragment(): UnplannedTasksFragment {
        return UnplannedTasksFragment()
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.board_list_completed_items)
    }

    override fun getSubtitle(context: Context): String? {
        return listName
    }

    override val type: UnplannedKind = UnplannedKind.BOARD_LIST_COMPLETED_TASKS

    override val analyticsName: String = "board list completed tasks"

    override fun getParams(): Map<String, Any> {
        return mapOf("list_id" to listId)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // listId must be written before listName, because the Parcel constructor reads the first
        // string as listId.
        parcel.writeString(listId)
        parcel.writeString(listName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null string read from the parcel becomes "" for either field.
     */
    constructor(parcel: Parcel): this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    companion object CREATOR : Parcelable.Creator<BoardListCompletedScreen> {
        override fun createFromParcel(parcel: Parcel): BoardListCompletedScreen {
            return BoardListCompletedScreen(parcel)
        }

        override fun newArray(size: Int): Array<BoardListCompletedScreen?> {
            return arrayOfNulls(size)
        }
    }
}
