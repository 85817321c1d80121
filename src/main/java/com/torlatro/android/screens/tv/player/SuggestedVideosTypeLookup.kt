/*
 * Turns a per-card content-type function into an index-based lookup over items; an index outside
 * items throws.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.ContentCard

class SuggestedVideosTypeLookup(
    private val contentType: (ContentCard) -> Any?,
    private val items: List<ContentCard>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
