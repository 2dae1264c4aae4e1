/*
 * Builds a Deeplink from a Uri; a null scheme, host or parameter value becomes an empty string,
 * and the path loses its surrounding slashes.
 */
package com.obnelor.reflog.deeplink.core

import android.net.Uri

fun Uri.toDeeplink(): Deeplink {
    val queryParams = queryParameterNames.associateWith { getQueryParameter(it) ?: "" }
    return Deeplink(
        scheme = scheme ?: "",
        host = host ?: "",
        path = path?.trim('/'),
        queryParams = queryParams
    )
}
