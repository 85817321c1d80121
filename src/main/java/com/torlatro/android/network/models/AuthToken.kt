/*
 * Gson model of a token and its validity; both are nullable and default to null.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class AuthToken(
    @SerializedName("validity")
    val validity: Int? = null,

    @SerializedName("token")
    val token: String? = null
)
