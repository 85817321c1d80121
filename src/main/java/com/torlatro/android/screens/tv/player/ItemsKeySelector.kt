package com.torlatro.android.screens.tv.player

// Maps a lazy list index to the key of the item at that index.
internal class ItemsKeySelector<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * The index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
