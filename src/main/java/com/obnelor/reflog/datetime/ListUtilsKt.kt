/*
 * Small list helpers. insert, replaceAt and replaceOrInsert return edited copies and leave the
 * receiver unchanged, while trim returns a subList view.
 */
package com.obnelor.reflog.datetime

fun <T> List<T>?.asNonEmptyList(): List<T>? {
    return if (isNullOrEmpty()) {
        null
    } else {
        this
    }
}

/**
 * Returns the element before the first match, or the second element when the match is first, so
 * [a,b,c] gives a for b and b for a. No match, an empty list or a single element gives null.
 */
fun <T> List<T>.findNeighbor(predicate: (T) -> Boolean): T? {
    val index = indexOfFirst(predicate)
    return if (size == 1 || index < 0) {
        null
    } else if (index == 0) {
        this[1]
    } else {
        this[index - 1]
    }
}

fun <T> List<T>.insert(item: T, index: Int = size): List<T> {
    if (index < 0 || index > size) {
        throw IndexOutOfBoundsException("Invalid index: $index. Size is $size")
    }

    val list = this.toMutableList()
    list.add(index, item)
    return list
}

/**
 * Tail chunks are processed first. With chunk size 2 on five items, op runs on [5], then [3,4],
 * then [1,2], and the results come back in that order.
 */
fun <T, S> List<T>.opBulk(chunkSize: Int, op: (List<T>) -> List<S>): List<S> {
    val list = if (size > chunkSize) {
        subList(chunkSize, size).opBulk(chunkSize, op)
    } else {
        emptyList()
    }

    return list + op(subList(0, minOf(size, chunkSize)))
}

fun <T> List<T>.replace(item: T, predicate: (T) -> Boolean): List<T> {
    val index = nonNegativeOrNull(indexOfFirst(predicate)) ?: return this
    return replaceAt(index, item) ?: this
}

fun <T> List<T>.replaceAt(index: Int, item: T): List<T> {
    return this.toMutableList().apply { removeAt(index) }.apply { add(index, item) }
}

fun <T> List<T>.replaceOrInsert(item: T, index: Int = size, predicate: (T) -> Boolean): List<T> {
    val matched = indexOfFirst(predicate)
    return if (matched >= 0) {
        replaceAt(matched, item)
    } else {
        insert(item, index)
    }
}

fun <T> List<T>.trim(n: Int): List<T> {
    return if (size > n) {
        subList(0, n)
    } else {
        this
    }
}
