package com.torlatro.android.screens.tv.player

/**
 * Yields null for every item, so no item gets an explicit key.
 */
internal object NullItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
