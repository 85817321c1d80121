package com.torlatro.android.ui.tv.components

/**
 * Every index gets the same null content type, so all items share one type.
 */
class ItemsIndexedContentTypeProvider(val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is still looked up, but no item has a content type.
        items[index]
        return null
    }
}
