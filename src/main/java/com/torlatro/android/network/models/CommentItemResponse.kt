/*
 * Carries one comment decoded by Gson, each property filled from the JSON key named in its
 * @SerializedName.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so keys missing from the JSON leave null values.
 */
data class CommentItemResponse (
    @SerializedName("publishedTime") val publishedTime : String? = null,
    @SerializedName("userAvatar") val userAvatar : String? = null,
    @SerializedName("countComment") val countComment: Int? = null,
    @SerializedName("userName") val userName: String? = null,
    @SerializedName("commentText") val commentText: String? = null,
    @SerializedName("userUrl") val userUrl: String? = null,
)
