/*
 * Flattens a BackupEntry into string properties for sync time, remote id, type and item content.
 */
package com.obnelor.reflog.features.settings.backup.entity

fun BackupEntry.toAppProperties(): HashMap<String, String> {
    val data = HashMap<String, String>()
    data["synced_at"] = this.lastModified.toString()
    // A missing remote id is stored as an empty string, so the key is always present.
    data["sync_id"] = this.remoteId ?: ""
    data["type"] = this.type.key
    data["item_id"] = this.content

    // The schema version is taken from the type's weight.
    data["schema_version"] = this.type.weight.toString()

    return data
}
