package com.obnelor.reflog.data.json

import com.obnelor.reflog.holder.ClientHolder
import com.squareup.moshi.Moshi

/**
 * The app's one Moshi instance (ClientHolder's), under the name the account screens use.
 */
object JsonProvider {

    val moshi: Moshi
        @JvmName("sharedMoshi") get() = ClientHolder.moshi

    fun moshi(): Moshi = ClientHolder.moshi
}

object MoshiProvider {

    val moshi: Moshi
        get() = ClientHolder.moshi
}
