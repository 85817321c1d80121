/*
 * Adapts a per-item key function to an index lookup over items for lazy lists.
 */
package com.torlatro.android.screens.tv.player

class MobileAllPlaylistModalKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
