/*
 * Adapts a two-argument key function into an index-only key lookup.
 */
package com.torlatro.android.screens.tv.player

class TorlatroPlayerItemKeyFunction(
    val key: (index: Int, Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An out-of-range index throws here.
        return key(index,items[index])
    }
}
