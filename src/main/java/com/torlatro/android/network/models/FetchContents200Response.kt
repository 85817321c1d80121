/*
 * One page of content cards with its paging counters, read by Gson through the serialized names.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

/**
 * The JSON key size lands in propertySize, and the other counters keep their JSON names.
 */
data class FetchContents200Response(
    @SerializedName("content")
    val content: List<ContentCard>? = null,
    @SerializedName("totalPages")
    val totalPages: Int? = null,
    @SerializedName("totalElements")
    val totalElements: Int? = null,
    @SerializedName("size")
    val propertySize: Int? = null,
    @SerializedName("number")
    val number: Int? = null
): BaseComponentData()
