/*
 * Maps an index to the content type of the item at it.
 */
package com.torlatro.android.screens.tv.player

class MobilePlayerContentType<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
