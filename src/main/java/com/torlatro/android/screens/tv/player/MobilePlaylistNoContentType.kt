package com.torlatro.android.screens.tv.player

// Default content type: no item gets one.
object MobilePlaylistNoContentType :
    (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item gets the same null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
