package com.torlatro.android.screens.tv.home

import com.torlatro.android.base.BaseComponentData

/**
 * Item key for an indexed lazy list: passes the index and its item to [key].
 */
class IndexedItemKey(
    private val key: (Int, BaseComponentData) -> Any,
    private val items: List<BaseComponentData>
) : (Int) -> Any {
    /**
     * Throws if index is outside items, so items must match the list's item count.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
