/*
 * Pairs two nullable Float order values, first and last; either may be absent.
 */
package com.obnelor.reflog.core.db.entity

data class BoardOrder(val first: Float?,
                      val last: Float?)
