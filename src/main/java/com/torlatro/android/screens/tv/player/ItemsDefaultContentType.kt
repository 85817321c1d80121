package com.torlatro.android.screens.tv.player

// Default content type for lazy list items: no type for any item.
internal object ItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Every item yields null, so no item gets a distinct content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
