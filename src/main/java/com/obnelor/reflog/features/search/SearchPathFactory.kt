/*
 * Builds a non-root search screen that carries the given text as its query.
 */
package com.obnelor.reflog.features.search

import app.router.Screen

object SearchPathFactory {

    fun createPath(source: String): Screen<*> = SearchPath(query = source)

}
