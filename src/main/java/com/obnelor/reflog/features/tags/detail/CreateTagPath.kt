/*
 * Describes the screen for creating a new tag, carrying an optional initial title that the
 * fragment copies into its title field. It builds a fresh TagDetailFragment and uses the tag
 * drawable for the title resource. The title is written to and restored from a Parcel, so it
 * survives being saved with the navigation state.
 */
package com.obnelor.reflog.features.tags.detail

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.router.Screen
import com.xiayihui.tools.R

class CreateTagPath(val title: String = "") : Screen<TagDetailFragment>() {
    /**
     * Restores the title from the parcel, falling back to an empty string when the read returns
     * null.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun createFragment(): TagDetailFragment {
        return TagDetailFragment()
    }

    @DrawableRes override fun getTitleRes(): Int? = R.drawable.ic_menu_tag_theme_24dp

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateTagPath> {
        override fun createFromParcel(parcel: Parcel): CreateTagPath {
            return CreateTagPath(parcel)
        }

        override fun newArray(size: Int): Array<out CreateTagPath?> {
            return arrayOfNulls<CreateTagPath?>(size)
        }
    }
}
