/*
 * Gson request body that carries the text of a new comment.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class AddCommentRequest(
    @SerializedName("commentText")
    val commentText: String
)
