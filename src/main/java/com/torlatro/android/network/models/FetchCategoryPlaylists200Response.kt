/*
 * One page of channel cards from a paged listing, read by Gson through the serialized names, with
 * every property left null when its key is absent.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

/**
 * The JSON key size is read into propertySize.
 */
data class FetchCategoryPlaylists200Response(
    @SerializedName("content")
    val content: List<ChannelCard>? = null,
    @SerializedName("totalPages")
    val totalPages: Int? = null,
    @SerializedName("totalElements")
    val totalElements: Int? = null,
    @SerializedName("size")
    val propertySize: Int? = null,
    @SerializedName("number")
    val number: Int? = null
): BaseComponentData()
