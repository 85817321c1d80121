/*
 * Declares two Retrofit suspend POST calls for phone login. sendVerificationCode puts the phone
 * number in the query string, while verifyCode sends a VerifyCodeRequest as the request body.
 * Nothing here ties the two calls together or enforces their order.
 */
package com.torlatro.android.network.apis

import com.torlatro.android.network.models.LoginProcessResponse
import com.torlatro.android.network.models.VerifyCodeRequest
import com.torlatro.android.network.models.VerifyCodeResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi {

    /**
     * Send verification
     *
     * @param phone  (required)
     * @return [LoginProcessResponse]
     */
    @POST("auth/api/send-verification")
    suspend fun sendVerificationCode(@Query("phone") phone: kotlin.String): LoginProcessResponse

    /**
     * verify sms
     *
     * @param verifyCodeRequest  (required)
     * @return [VerifyCodeResponse]
     */
    @POST("auth/api/verify-code")
    suspend fun verifyCode(@Body verifyCodeRequest: VerifyCodeRequest): VerifyCodeResponse

}
