/*
 * Gson model of a profile: an optional user card, card lists, and a page number for each of the
 * content, channel, category and artist lists.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class Profile(
    @SerializedName("user") val user: UserCard? = null,
    @SerializedName("contents") val contents: List<ContentCard>? = null,
    @SerializedName("channels") val channels: List<ChannelCard>? = null,
    @SerializedName("categories") val categories: List<CategoryCard>? = null,
    @SerializedName("artists") val artists: List<ArtistCard>? = null,
    @SerializedName("playlists") val playlists: List<ChannelCard>? = null,
    @SerializedName("contentPageNumber") val contentPageNumber: Int? = null,
    @SerializedName("channelPageNumber") val channelPageNumber: Int? = null,
    @SerializedName("categoryPageNumber") val categoryPageNumber: Int? = null,
    @SerializedName("artistPageNumber") val artistPageNumber: Int? = null
)
