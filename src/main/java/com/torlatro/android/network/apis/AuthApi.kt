package com.torlatro.android.network.apis

import com.torlatro.android.network.models.AuthTokenResponse
import com.torlatro.android.network.models.QrCode
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * QR login endpoints. The qid goes into the path and sig into the query string, so Retrofit
 * URL-encodes both.
 */
interface AuthApi {

    /**
     * cek QR
     *
     * @param qid  (required)
     * @param sig  (required)
     * @return [AuthTokenResponse]
     */
    @POST("app/check-qr-code/{qid}")
    suspend fun checkQrCode(@Path("qid") qid: kotlin.String, @Query("sig") sig: kotlin.String): AuthTokenResponse

    /**
     * Request a new TV login QR token
     *
     * @return [QrCode]
     */
    @POST("app/login-qr-code")
    suspend fun tvQrCodeGen(): QrCode

}
