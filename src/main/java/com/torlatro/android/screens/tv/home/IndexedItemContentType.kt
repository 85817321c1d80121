/*
 * Supplies lazy-list content types, mapping every in-range index to null.
 */
package com.torlatro.android.screens.tv.home

import com.torlatro.android.base.BaseComponentData

class IndexedItemContentType(
    private val items: List<BaseComponentData>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = when (items[index]) {
        else -> null
    }
}
