/*
 * Playlist reply read by Gson, holding the full contents plus similar content cards, each null
 * when its key is absent.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

data class GetPlaylistContents200Response(
    @SerializedName("contents")
    val contents: List<Content>? = null,
    @SerializedName("similar")
    val similar: List<ContentCard>? = null
): BaseComponentData()
