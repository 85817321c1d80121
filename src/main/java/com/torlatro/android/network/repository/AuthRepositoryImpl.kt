/*
 * Gives authentication and profile access by wrapping AuthApi, LoginApi and ProfileApi calls in
 * safeRequest, so that thrown exceptions come back as TorlatroResult.Error. Login state is one
 * object kept in SharedPrefHelper under a single key. QR validation and code verification write a
 * token there when the server returns a non-empty one. saveAuthToken and removeAuthToken set or
 * clear that object directly. The check methods report a login only by whether the object can be
 * read back.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.AuthApi
import com.torlatro.android.network.apis.LoginApi
import com.torlatro.android.network.apis.ProfileApi
import com.torlatro.android.network.models.AuthTokenResponse
import com.torlatro.android.network.models.LoginProcessResponse
import com.torlatro.android.network.models.Profile
import com.torlatro.android.network.models.QrCode
import com.torlatro.android.network.models.VerifyCodeRequest
import com.torlatro.android.network.models.VerifyCodeResponse

/**
 * Declares no properties of its own: all four dependencies go to ProfileRepository, whose members
 * the overrides below use.
 */
class AuthRepositoryImpl(
    authApi: AuthApi,
    loginApi: LoginApi,
    profileApi: ProfileApi,
    sharedPrefHelper: SharedPrefHelper
) : ProfileRepository(authApi, loginApi, profileApi, sharedPrefHelper) {


    override suspend fun getUserProfile(): TorlatroResult<Profile> = safeRequest {
        profileApi.getUserProfile()
    }


    override suspend fun generateQrCode(): TorlatroResult<QrCode> = safeRequest {
        authApi.tvQrCodeGen()
    }

    override suspend fun validateQrCode(qrCode: QrCode): TorlatroResult<AuthTokenResponse> {
        val authTokenResponse = safeRequest {
            // A null sig is sent as an empty string.
            authApi.checkQrCode(qrCode.id, qrCode.sig.orEmpty())
        }

        // A success with an empty token is returned without being stored, so it does not count as
        // a login.
        if (authTokenResponse is TorlatroResult.Success && authTokenResponse.data.token.isNotEmpty()) {
            sharedPrefHelper.saveObject(AUTH_TOKEN_KEY, authTokenResponse.data)
        }
        return authTokenResponse
    }

    override suspend fun getAuthToken(): TorlatroResult<AuthTokenResponse?> {
        val value = sharedPrefHelper.getObject(AUTH_TOKEN_KEY, AuthTokenResponse::class.java)
        // A missing token still gives Success, with null data.
        return TorlatroResult.Success(value)
    }

    override suspend fun checkUserLogin(): TorlatroResult<Boolean> {
        val authTokenResponse = sharedPrefHelper.getObject(AUTH_TOKEN_KEY, AuthTokenResponse::class.java)
        return TorlatroResult.Success(authTokenResponse != null)
    }



    /**
     * Makes the same check as checkUserLogin, but as a plain function that can be called outside a
     * coroutine.
     */
    override fun checkUserLoginCollect(): Boolean =
        sharedPrefHelper.getObject(AUTH_TOKEN_KEY, AuthTokenResponse::class.java) != null

    override suspend fun saveAuthToken(authToken: AuthTokenResponse): TorlatroResult<Unit> {
        sharedPrefHelper.saveObject(AUTH_TOKEN_KEY, authToken)
        return TorlatroResult.Success(Unit)
    }

    override suspend fun removeAuthToken(): TorlatroResult<Unit> {
        sharedPrefHelper.removeValue(AUTH_TOKEN_KEY)
        return TorlatroResult.Success(Unit)
    }


    override suspend fun sendVerificationCode(phone: String): TorlatroResult<LoginProcessResponse> = safeRequest {
        loginApi.sendVerificationCode(phone)
    }

    override suspend fun verifyCode(verifyCodeRequest: VerifyCodeRequest): TorlatroResult<VerifyCodeResponse> {
        return when (val result = safeRequest { loginApi.verifyCode(verifyCodeRequest) }) {
            is TorlatroResult.Success -> {
                // Like validateQrCode, only a non-empty token is stored. A success without one (a
                // wrong code, answered with a try count and a message) is returned as an error.
                if (result.data.authToken?.token.isNullOrEmpty())
                    return TorlatroResult.Error(Exception(result.data.message))
                // Validity is stored as 0 when the server leaves it out.
                sharedPrefHelper.saveObject(
                    AUTH_TOKEN_KEY, AuthTokenResponse(
                        token = result.data.authToken?.token ?: "",
                        validity = result.data.authToken?.validity ?: 0
                    )
                )
                result
            }

            is TorlatroResult.Error -> {
                result
            }
        }
    }

    companion object {
        /**
         * Every read, write and removal of the token goes through this one key.
         */
        private const val AUTH_TOKEN_KEY = "AuthTokenResponse"
    }

}
