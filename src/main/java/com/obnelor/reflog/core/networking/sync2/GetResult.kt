/*
 * Bundles a required count with optional max and min synced-at values and response metadata.
 */
package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.networking.model.GetResponseMetadata

data class GetResult(
        val count: Int,
        val maxSyncedAt: Double?,
        val minSyncedAt: Double?,
        val metadata: GetResponseMetadata?
)
