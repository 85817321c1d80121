/*
 * Models a content item decoded by Gson whose identity is its id, and maps it to the ContentCard
 * form.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData

data class Content(
    @SerializedName("id") val id: String? = null,
    @SerializedName("cid") val cid: Long? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("poster") val poster : String? = null,
    @SerializedName("director") val director: ArtistCard? = null,
    @SerializedName("videoMedia") val videoMedia: VideoMedia? = null,
    @SerializedName("about") val about: String? = null,
    @SerializedName("prettyTime") val prettyTime: String? = null,
    @SerializedName("numOfView") val numOfView: Long? = null,

): BaseComponentData() {

    /**
     * Equal only on id, so two items that differ in other fields still match, and two null ids
     * also match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Content

        return this.id == other.id
    }
    override fun hashCode(): Int {
        // Hashes the id alone to agree with equals; a null id gives 0.
        return id?.hashCode() ?: 0
    }

    /**
     * A null id, title, poster or prettyTime becomes an empty string and a null numOfView becomes
     * 0, while appUrl keeps its null default.
     */
    fun toContentCard() = ContentCard(
        id = this.id ?: "",
        title = this.title ?: "",
        poster = this.poster ?: "",
        director = this.director,
        prettyTime = this.prettyTime ?: "",
        numOfView = this.numOfView ?: 0,
        videoMedia = this.videoMedia
    )
}
