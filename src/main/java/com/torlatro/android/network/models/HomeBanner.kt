/*
 * One home-screen banner as Gson reads it, with a title, an image, an optional video URL and a
 * target URL, while the nested Type tags it IMAGE or VIDEO.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

data class HomeBanner(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("altName")
    val altName: String? = null,
    @SerializedName("targetUrl")
    val targetUrl: String? = null,
    @SerializedName("bannerImage")
    val bannerImage: String? = null,
    @SerializedName("active")
    val active: Boolean? = null,
    @SerializedName("type")
    val type: HomeBanner.Type? = null,
    @SerializedName("videoUrl")
    val videoUrl: String? = null
): BaseComponentData() {

    /**
     * Gson matches the JSON string against each constant's SerializedName, and value repeats that
     * same string for code that needs it as text.
     */
    enum class Type(val value: kotlin.String){
        @SerializedName("IMAGE") IMAGE("IMAGE"),
        @SerializedName("VIDEO") VIDEO("VIDEO");
    }
}
