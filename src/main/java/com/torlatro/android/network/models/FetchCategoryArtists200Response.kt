/*
 * Holds one page of ArtistCard results with total pages, total elements, page size and page
 * number; Gson fills each from its JSON key and leaves absent ones null.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

data class FetchCategoryArtists200Response(
    @SerializedName("content") val content: List<ArtistCard>? = null,
    @SerializedName("totalPages") val totalPages: Int? = null,
    @SerializedName("totalElements") val totalElements: Int? = null,
    @SerializedName("size") val propertySize: Int? = null,
    @SerializedName("number") val number: Int? = null,


    ): BaseComponentData()
