/*
 * A named home-screen section as Gson reads it, with an id, a name, a url and its content cards,
 * and any absent key leaves its property null.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

data class HomeItem(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("contents")
    val contents: List<ContentCard>? = null,
    @SerializedName("url")
    val url: String? = null
): BaseComponentData()
