package com.torlatro.android.screens.tv.player

/**
 * Yields null for every item, so no item gets a distinct content type.
 */
internal object NullItemContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
