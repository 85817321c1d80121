/*
 * User model whose title, url and profile image are all required non-null strings.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class UserDto(
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String,
    @SerializedName("imageProfile") val imageProfile: String
)
