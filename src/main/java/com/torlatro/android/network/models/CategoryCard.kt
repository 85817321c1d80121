/*
 * Holds a compact category entry with id, title, icon and link, parsed by Gson and typed as
 * BaseComponentData.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

data class CategoryCard(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("iconUrl") val iconUrl: String,
    @SerializedName("url") val url: String
) : BaseComponentData()
