/*
 * Gson model of an artist page: identity, text, poster, follower count, film cards and a
 * best-contents Channel. Every field is nullable and defaults to null, so a JSON key that is
 * absent leaves that field null.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

data class Artist(
    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("artistId")
    val artistId: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("about")
    val about: String? = null,

    @SerializedName("poster")
    val poster: String? = null,

    @SerializedName("movies")
    val movies: List<ContentCard>? = null,

    @SerializedName("bestContents")
    val bestContents: Channel? = null,

    @SerializedName("nFollowers")
    val nFollowers: Int? = null

) : BaseComponentData()
