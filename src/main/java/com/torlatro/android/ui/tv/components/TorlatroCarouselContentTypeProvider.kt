package com.torlatro.android.ui.tv.components

internal class TorlatroCarouselContentTypeProvider(
    private val items: List<Any>,
) : (Int) -> Any? {
    // The item is still looked up, but no content type is assigned.
    override fun invoke(index: Int): Any? {
        // Still throws for an index past the end, even though the value is unused.
        items[index]
        return null
    }
}
