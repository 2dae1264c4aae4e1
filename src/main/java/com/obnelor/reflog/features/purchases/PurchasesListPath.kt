/*
 * Route to the purchases screen that can be parceled: the chosen add-ons travel as their enum
 * names and are read back with AddOn.valueOf.
 */
package com.obnelor.reflog.features.purchases

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The purchases screen. skus: the add-ons to list; null lists all of them.
 */
class PurchasesListPath(val skus: List<AddOn>? = null) : Screen<PurchasesListFragment>() {

    /**
     * A name that matches no AddOn constant makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList()?.map { AddOn.valueOf(it) }
    )

    override fun createFragment(): PurchasesListFragment {
        return PurchasesListFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // A null list is written as null and read back as null, so a restored path still lists all
        // add-ons.
        parcel.writeStringList(skus?.map { it.name })
    }

    companion object CREATOR : Parcelable.Creator<PurchasesListPath> {
        override fun createFromParcel(parcel: Parcel): PurchasesListPath = PurchasesListPath(parcel)

        override fun newArray(size: Int): Array<PurchasesListPath?> = arrayOfNulls(size)
    }
}
