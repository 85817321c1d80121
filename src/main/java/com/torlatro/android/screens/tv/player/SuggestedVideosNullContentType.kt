/*
 * A content-type function that returns null for every card, whatever the card holds.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.ContentCard

object SuggestedVideosNullContentType : (ContentCard) -> Nothing? {
    override fun invoke(contentCard: ContentCard): Nothing? = null
}
