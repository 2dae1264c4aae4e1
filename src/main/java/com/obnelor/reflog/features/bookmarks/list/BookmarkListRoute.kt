/*
 * Two router screens that both open BookmarkListFragment; neither has fields of its own, so
 * restoring one from a parcel rebuilds a bare screen.
 */
package com.obnelor.reflog.features.bookmarks.list

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The bookmark list for managing bookmarks: search, open, export, add.
 */
class BookmarkListRoute() : Screen<BookmarkListFragment>() {

    override fun createFragment(): BookmarkListFragment = BookmarkListFragment()

    override fun describeContents(): Int = 0

    /**
     * Reads nothing from the parcel; the route is rebuilt through the no-argument constructor.
     */
    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<BookmarkListRoute> {
        override fun createFromParcel(parcel: Parcel): BookmarkListRoute = BookmarkListRoute(parcel)

        override fun newArray(size: Int): Array<BookmarkListRoute?> = arrayOfNulls(size)
    }
}

/**
 * The bookmark list for picking one bookmark; the pick goes out on ResultBus "select_bookmark".
 */
class BookmarkSelectionScreen() : Screen<BookmarkListFragment>() {

    /**
     * Creates the same fragment as BookmarkListRoute and likewise carries no fields.
     */
    override fun createFragment(): BookmarkListFragment = BookmarkListFragment()

    override fun describeContents(): Int = 0

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<BookmarkSelectionScreen> {
        override fun createFromParcel(parcel: Parcel): BookmarkSelectionScreen = BookmarkSelectionScreen(parcel)

        override fun newArray(size: Int): Array<BookmarkSelectionScreen?> = arrayOfNulls(size)
    }
}
