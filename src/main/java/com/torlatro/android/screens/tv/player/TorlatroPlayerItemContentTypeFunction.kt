package com.torlatro.android.screens.tv.player

class TorlatroPlayerItemContentTypeFunction(
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only for the bounds check, so an invalid index throws.
        items[index]
        // Every item uses the default (null) content type
        return null
    }
}
