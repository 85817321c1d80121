/*
 * Holds a content card that Gson can decode and Android can pass as a Parcelable, identified by id
 * alone. It comes from JSON, from fromContent or from Content.toContentCard, and the two
 * converters fill missing values differently.
 */
package com.torlatro.android.network.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torlatro.android.base.BaseComponentData
import kotlinx.parcelize.Parcelize

@Parcelize
data class ContentCard(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("poster") val poster : String? = null,
    @SerializedName("appUrl") val appUrl : String? = null,
    @SerializedName("director") val director: ArtistCard? = null,
    @SerializedName("prettyTime") val prettyTime: String? = null,
    @SerializedName("numOfView") val numOfView: Long? = null,
    @SerializedName("videoMedia") val videoMedia: VideoMedia? = null,
): Parcelable,  BaseComponentData() {
    companion object {
        /**
         * Only id and title fall back to empty strings here; poster, prettyTime and numOfView stay
         * null, and appUrl is set to an empty string.
         */
        fun fromContent(content: Content): ContentCard {
            return ContentCard(
                id = content.id ?: "",
                title = content.title ?: "",
                poster = content.poster,
                appUrl = "",
                director = content.director,
                prettyTime = content.prettyTime,
                numOfView = content.numOfView,
                videoMedia = content.videoMedia
            )
        }
    }

    /**
     * Compares ids only, so cards whose other fields differ still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ContentCard

        return this.id == other.id
    }

    /**
     * Matches equals by hashing just the id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
