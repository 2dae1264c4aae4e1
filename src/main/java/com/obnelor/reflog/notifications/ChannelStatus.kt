/*
 * Pairs a notification channel id with its importance level.
 */
package com.obnelor.reflog.notifications

data class ChannelStatus(val id: String, val importance: Int)
