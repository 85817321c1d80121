/*
 * Pairs a list of Content items with similar ContentCard suggestions, parsed by Gson.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class ChannelWatch(
    @SerializedName("contents") val contents: List<Content>,
    @SerializedName("similar") val similar: List<ContentCard>
)
