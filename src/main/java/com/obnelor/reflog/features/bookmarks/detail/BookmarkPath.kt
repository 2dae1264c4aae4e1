package com.obnelor.reflog.features.bookmarks.detail

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * What a new bookmark starts with. canReturnToList: after saving, the bookmark list opens in
 * place of the detail screen.
 */
data class NewBookmarkParams(val canReturnToList: Boolean = false)

/**
 * The bookmark detail screen: edits bookmarkId, or creates a new bookmark when it is null.
 */
class BookmarkPath(val bookmarkId: String? = null, val newBookmarkParams: NewBookmarkParams? = null) : Screen<BookmarkFragment>() {

    override fun createFragment(): BookmarkFragment = BookmarkFragment()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(bookmarkId)
        parcel.writeInt(newBookmarkParams?.let { if (it.canReturnToList) 1 else 0 } ?: -1)
    }

    override fun describeContents(): Int = 0

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt().let { if (it < 0) null else NewBookmarkParams(it == 1) }
    )

    companion object CREATOR : Parcelable.Creator<BookmarkPath> {
        override fun createFromParcel(parcel: Parcel): BookmarkPath = BookmarkPath(parcel)

        override fun newArray(size: Int): Array<BookmarkPath?> = arrayOfNulls(size)
    }
}

typealias BookmarkDetailPath = BookmarkPath
