package com.torlatro.android.app.navigation.model

import android.os.Parcelable
import com.torlatro.android.network.models.ContentCard
import kotlinx.parcelize.Parcelize

/**
 * Navigation argument for Content ID.
 * @property contentId - Content ID which will be used for fetching specific content.
 */
@Parcelize
data class NavArgContent(
    private val contentId: String,
    val playlistId: String? = null,
    val channelId: String? = null,
    val similarContentCard : List<ContentCard> = listOf(),
    var nextPlaylistId : String? = null
) : Parcelable {
    // Only the part after the last "=" is the actual content ID
    fun getContentId(): String = contentId.split("=").last()

    /**
     * Prints the raw contentId, including anything up to the last "=", so for "v=abc" this shows
     * "v=abc" while getContentId() returns "abc".
     */
    override fun toString(): String {
        return "NavArgContent(contentId=$contentId, playlistId=$playlistId, channelId=$channelId, similarContentCard=$similarContentCard, nextPlaylistId=$nextPlaylistId)"
    }
}
