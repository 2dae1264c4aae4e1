/*
 * Describes the screen for an existing tag, identified by tagId, along with an isEditable flag
 * that defaults to true. It builds a TagDetailFragment, derives a navigation key from the tag id,
 * and writes both fields to a Parcel so they can be restored later.
 */
package com.obnelor.reflog.features.tags.detail

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.router.Screen
import com.xiayihui.tools.R

class TagDetailPath(val tagId: String, val isEditable: Boolean = true) : Screen<TagDetailFragment>() {
    /**
     * A null string read becomes an empty tagId, which makes the fragment go back; the flag is
     * true only when the stored byte is 1.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readByte().toInt() == 1)

    override fun createFragment(): TagDetailFragment {
        return TagDetailFragment()
    }

    override fun key(): String {
        // Gives each tag its own key, for example tagId "42" produces "tag_42".
        return "tag_$tagId"
    }

    @DrawableRes override fun getTitleRes(): Int? = R.drawable.ic_menu_tag_theme_24dp

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(tagId)
        // The flag is stored as a single byte, 1 or 0, written after tagId to match the read order
        // in the parcel constructor.
        parcel.writeByte(if (isEditable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TagDetailPath> {
        override fun createFromParcel(parcel: Parcel): TagDetailPath {
            return TagDetailPath(parcel)
        }

        override fun newArray(size: Int): Array<out TagDetailPath?> {
            return arrayOfNulls<TagDetailPath?>(size)
        }
    }

}
