/*
 * Login reply read by Gson, carrying only a non-null formId.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class LoginProcessResponse(
    @SerializedName("formId")
    val formId: String
)
