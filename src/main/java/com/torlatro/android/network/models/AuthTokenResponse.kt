/*
 * Token object that HttpBearerAuth loads from shared preferences to build its Authorization
 * header.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class AuthTokenResponse(
    @SerializedName("token")
    val token: String,

    @SerializedName("validity")
    val validity: Int
)
