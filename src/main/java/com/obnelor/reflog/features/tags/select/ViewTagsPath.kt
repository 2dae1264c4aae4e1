package com.obnelor.reflog.features.tags.select

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.router.Screen
import com.xiayihui.tools.R

/**
 * The tag list in view mode: tapping a tag opens its detail.
 */
open class ViewTagsPath() : Screen<TagListFragment>() {
    constructor(parcel: Parcel) : this()

    override fun createFragment(): TagListFragment = TagListFragment()

    @DrawableRes override fun getTitleRes(): Int? = R.drawable.ic_menu_tag_theme_24dp

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ViewTagsPath> {
        override fun createFromParcel(parcel: Parcel): ViewTagsPath = ViewTagsPath(parcel)
        override fun newArray(size: Int): Array<out ViewTagsPath?> = arrayOfNulls(size)
    }
}

/**
 * The name the user page and the deep link use for the tag list.
 */
typealias TagListScreen = ViewTagsPath
