/*
 * Maps a list index to the key computed for that item.
 */
package com.torlatro.android.screens.tv.player

class MobilePlayerKey<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
