/*
 * Pairs a playlist card with its included flag; both fields are required.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class UserPlaylistCardResponse(
    @SerializedName("playlist") val playlist: PlaylistCardDto,
    @SerializedName("included") val included: Boolean
)
