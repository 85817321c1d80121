package com.torlatro.android.screens.tv.player

/**
 * Content type function that always returns null, whatever item it receives.
 */
object MobileAllPlaylistModalNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
