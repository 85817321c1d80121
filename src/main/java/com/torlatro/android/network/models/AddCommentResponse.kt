/*
 * Gson model of a newly created comment, with its author given as a UserDto.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class AddCommentResponse(
    @SerializedName("text")
    val text: String,
    @SerializedName("publishedTime")
    val publishedTime: String,
    @SerializedName("owner")
    val owner: UserDto,
    @SerializedName("countComment")
    val countComment: Int
) {
    /**
     * The author's image, title and url are passed by position, so this order must match the
     * CommentItemResponse constructor.
     */
    fun toCommentItemResponse(): CommentItemResponse = CommentItemResponse(
        publishedTime,
        owner.imageProfile,
        countComment,
        owner.title,
        text,
        owner.url
    )
}
