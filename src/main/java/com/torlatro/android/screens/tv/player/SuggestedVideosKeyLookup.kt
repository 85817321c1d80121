/*
 * Adapts a per-card key function to the index-based form a lazy list asks for, looking each index
 * up in items.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.ContentCard

class SuggestedVideosKeyLookup(
    private val key: (ContentCard) -> Any?,
    private val items: List<ContentCard>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
