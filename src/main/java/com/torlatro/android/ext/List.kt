/*
 * Returns a copy with the item's first occurrence moved to index 1, or the same list if absent.
 */
package com.torlatro.android.ext

fun <T> List<T>.moveSelectedToIndexOne(selectedItem: T): List<T> {
    if (!this.contains(selectedItem)) return this

    val mutableList = this.toMutableList()
    mutableList.remove(selectedItem)
    mutableList.add(minOf(1, mutableList.size), selectedItem)

    return mutableList.toList()
}
