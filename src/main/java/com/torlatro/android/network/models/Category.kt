/*
 * Holds one category parsed from JSON by Gson under the SerializedName keys; it can embed a
 * Channel of best contents and a list of HomeBanner entries, and is a BaseComponentData.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

/**
 * Only id, title and displayOrder have no default, so a Kotlin call can leave every other field
 * null.
 */
data class Category(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("displayOrder") val displayOrder: Int,
    @SerializedName("description") val description: String? = null,
    @SerializedName("bannerUrl") val bannerUrl: String? = null,
    @SerializedName("iconUrl") val iconUrl: String? = null,
    @SerializedName("bestContents") val bestContents: Channel? = null,
    @SerializedName("nFollowers") val nFollowers: Int? = null,
    @SerializedName("banners") val banners: List<HomeBanner>? = null
) : BaseComponentData()
