package com.obnelor.reflog.data.serialization.json

import com.obnelor.reflog.holder.ClientHolder
import com.squareup.moshi.Moshi

/**
 * The app's one Moshi instance (ClientHolder's).
 */
val moshi: Moshi
    get() = ClientHolder.moshi
