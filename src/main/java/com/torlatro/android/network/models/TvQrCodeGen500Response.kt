package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

/** Ошибочное тело ответа при 500. */
data class TvQrCodeGen500Response(
    @SerializedName("message") val message: String? = null
)
