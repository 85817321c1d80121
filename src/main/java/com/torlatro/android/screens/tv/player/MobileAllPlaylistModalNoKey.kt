package com.torlatro.android.screens.tv.player

/**
 * Key function that always returns null, whatever item it receives.
 */
object MobileAllPlaylistModalNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
