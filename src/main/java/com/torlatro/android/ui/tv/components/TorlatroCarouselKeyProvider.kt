/*
 * Builds a lazy-list item key from the index and the item stored at it.
 */
package com.torlatro.android.ui.tv.components

internal class TorlatroCarouselKeyProvider(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
