/*
 * Lets this package name tracking.EventLogger as its own EventLogger.
 */
package com.obnelor.reflog.analytics

typealias EventLogger = com.obnelor.reflog.tracking.EventLogger
