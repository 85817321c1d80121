/*
 * Holds a channel parsed from JSON by Gson: its content count, an optional list of ContentCard
 * items, duration and followers. Category uses it for its best contents.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

/**
 * The poster URL and userPlaylist set to false are defaults for Kotlin calls that omit them.
 */
data class Channel(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("url") val url: String,
    @SerializedName("contentNumber") val contentNumber: Int,
    @SerializedName("channelId") val channelId: String? = null,
    @SerializedName("poster") val poster: String? = "https://media.example/images/playlist-default.jpeg",
    @SerializedName("contents") val contents: List<ContentCard>? = null,
    @SerializedName("duration") val duration: Long? = null,
    @SerializedName("nFollowers") val nFollowers: Int? = null,
    @SerializedName("userPlaylist") val userPlaylist: Boolean = false
) : BaseComponentData()
