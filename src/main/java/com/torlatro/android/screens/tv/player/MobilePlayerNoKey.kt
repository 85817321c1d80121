package com.torlatro.android.screens.tv.player

// Default content type: no item gets one.
object MobilePlayerNoKey :
    (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item gets the same null.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
