/*
 * User summary card nested in Profile; every field is nullable and defaults to null.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class UserCard(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("imageProfile") val imageProfile: String? = null
)
