/*
 * Adds a stored bearer token and a fixed version header to every outgoing OkHttp request, and
 * deletes the stored token when the response is 401 or 403.
 */
package com.torlatro.android.network.interceptors

import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.network.models.AuthTokenResponse
import okhttp3.Interceptor
import okhttp3.Response

class HttpBearerAuth(private val sharedPrefHelper: SharedPrefHelper) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // The token is read again on each call, so once it is removed below, later requests carry
        // no Authorization header; a missing or empty token adds nothing.
        sharedPrefHelper.getObject(
            "AuthTokenResponse",
            AuthTokenResponse::class.java
        )?.token?.takeIf { it.isNotEmpty() }?.let {
            request = request.newBuilder()
                .addHeader("Authorization", "Bearer $it")
                .build()
        }

        request = request.newBuilder()
            .addHeader("X-Version-Name", "1.1-Done") // Add version header
            .build()

        val response = chain.proceed(request)

        if (response.code == 401 || response.code == 403)
            sharedPrefHelper.removeValue("AuthTokenResponse")

        return response
    }
}
