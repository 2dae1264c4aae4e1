/*
 * Holds a parsed link; it counts as valid only when both scheme and host are non-blank.
 */
package com.obnelor.reflog.deeplink.core

data class Deeplink (
    val scheme: String,
    val host: String,
    val path: String?,
    val queryParams: Map<String, String>
) {
    fun isValid(): Boolean = scheme.isNotBlank() && host.isNotBlank()
}
