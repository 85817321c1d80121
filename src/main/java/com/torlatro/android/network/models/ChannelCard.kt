/*
 * Holds a light channel reference parsed by Gson, where every field may be null.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

/**
 * Each parameter has a default, so Kotlin also generates a no-argument constructor, and a missing
 * poster key keeps the default URL.
 */
data class ChannelCard(
    @SerializedName("playlistId") val playlistId: String? = null,
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("poster") val poster: String? = "https://media.example/images/playlist-default.jpeg",
    @SerializedName("url") val url: String? = null,
    @SerializedName("fullAddressUrl") val fullAddressUrl: String? = null,
) : BaseComponentData()
