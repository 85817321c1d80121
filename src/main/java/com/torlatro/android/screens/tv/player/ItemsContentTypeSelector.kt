package com.torlatro.android.screens.tv.player

// Maps a lazy list index to the content type of the item at that index.
internal class ItemsContentTypeSelector<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Unlike ItemsKeySelector, a null result is allowed; the index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
