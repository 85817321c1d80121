/*
 * Gson-mapped request body with a form id, a code and a phone, each nullable and defaulting to
 * null.
 */
package com.torlatro.android.network.models

import com.google.gson.annotations.SerializedName

data class VerifyCodeRequest(
    @SerializedName("formId")
    val formId: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("phone")
    val phone: String? = null
)
