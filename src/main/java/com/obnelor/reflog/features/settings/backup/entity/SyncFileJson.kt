/*
 * Serializes a SyncFile to a JSON string with the shared Moshi instance.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.data.serialization.json.moshi

fun SyncFile.toJson(): String {
    return moshi.adapter(SyncFile::class.java).toJson(this)
}
