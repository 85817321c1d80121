/*
 * Adapts a per-item content-type function to an index lookup over items, as lazy lists expect.
 */
package com.torlatro.android.screens.tv.player

class MobileAllPlaylistModalContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
