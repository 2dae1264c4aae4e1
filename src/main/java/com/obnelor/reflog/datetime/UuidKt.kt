/*
 * Returns a new random (version 4) UUID in its standard string form.
 */
package com.obnelor.reflog.datetime

import java.util.UUID

fun generateUuid(): String {
    return UUID.randomUUID().toString()
}
