/*
 * Playlist card read by Gson; every field is required and has no default.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class PlaylistCardDto(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("poster") val poster: String
)
