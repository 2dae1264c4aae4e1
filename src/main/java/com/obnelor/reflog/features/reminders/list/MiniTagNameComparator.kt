/*
 * Orders items by MiniTag name, casting each; non-MiniTag items throw ClassCastException.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.core.db.entity.MiniTag

class MiniTagNameComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as MiniTag).name, (b as MiniTag).name)
}
