/*
 * Builds the key for a list index by passing the index and the item at that index to key.
 */
package com.torlatro.android.ui.tv.components

class ItemsIndexedKeyProvider(val key: (Int, Any) -> Any, val items: List<Any>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
