package com.obnelor.reflog.features.tags.select

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.router.Screen
import com.xiayihui.tools.R

/**
 * The tag list in selection mode, starting with the tags of these ids selected. Done posts the
 * chosen tags on the ResultBus as "tags_selected".
 */
class SelectTagPath(private val selectedIds: List<String> = emptyList()) : Screen<TagListFragment>() {
    constructor(parcel: Parcel) : this(parcel.createStringArrayList() ?: emptyList())

    fun getSelectedTagIds(): List<String> = selectedIds

    override fun createFragment(): TagListFragment = TagListFragment()

    @DrawableRes override fun getTitleRes(): Int? = R.drawable.ic_menu_tag_theme_24dp

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeStringList(selectedIds)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SelectTagPath> {
        override fun createFromParcel(parcel: Parcel): SelectTagPath = SelectTagPath(parcel)
        override fun newArray(size: Int): Array<out SelectTagPath?> = arrayOfNulls(size)
    }
}
