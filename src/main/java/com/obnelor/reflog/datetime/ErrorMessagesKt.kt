/*
 * Maps a network error to UI text: its user error, run through emptyAsNull and literalText, or the
 * given fallback when that chain gives null.
 */
package com.obnelor.reflog.datetime

import app.ui.util.UiText
import app.ui.util.emptyAsNull
import app.ui.util.literalText
import com.obnelor.reflog.core.networking.NetworkError
import com.obnelor.reflog.core.networking.getUserError

fun NetworkError.getErrorMessage(fallback: UiText): UiText {
    val result: UiText = getUserError()?.emptyAsNull()?.literalText() ?: fallback
    return result
}
