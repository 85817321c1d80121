/*
 * QR code with a required id and url; sig defaults to null when absent.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class QrCode(
    @SerializedName("id") val id: String,
    @SerializedName("url") val url: String,
    @SerializedName("sig") val sig: String? = null
)
