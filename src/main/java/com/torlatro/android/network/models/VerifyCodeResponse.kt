/*
 * Gson-mapped reply with an AuthToken, a try count and a message, each nullable.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class VerifyCodeResponse(
    @SerializedName("authToken")
    val authToken: AuthToken? = null,
    @SerializedName("tryCount")
    val tryCount: Int? = null,
    @SerializedName("message")
    val message: String? = null
)
