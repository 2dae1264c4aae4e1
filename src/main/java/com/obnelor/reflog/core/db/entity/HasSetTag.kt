/*
 * Gives a type its tags as a Set, so equal MiniTag values appear once.
 */
package com.obnelor.reflog.core.db.entity

interface HasSetTag {
    val tags: Set<MiniTag>
}
