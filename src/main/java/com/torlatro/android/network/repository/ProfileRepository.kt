/*
 * Declares sign-in and profile operations for subclasses, which get AuthApi, LoginApi, ProfileApi
 * and a SharedPrefHelper as protected properties. Two sign-in routes are typed here:
 * generateQrCode returns a QrCode that validateQrCode turns into an AuthTokenResponse, while
 * sendVerificationCode starts from a phone number and verifyCode takes a VerifyCodeRequest.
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

abstract class ProfileRepository(
    protected val authApi: AuthApi,
    protected val loginApi: LoginApi,
    protected val profileApi: ProfileApi,
    protected val sharedPrefHelper: SharedPrefHelper,
) : BaseRepository() {

    abstract suspend fun checkUserLogin(): TorlatroResult<Boolean>
    /**
     * This is the only member that is not suspending, and it returns a plain Boolean rather than a
     * TorlatroResult, so unlike checkUserLogin it has no way to report a failure.
     */
    abstract fun checkUserLoginCollect(): Boolean
    /**
     * The nullable type lets Success carry null, so callers must treat a missing token separately
     * from an Error.
     */
    abstract suspend fun getAuthToken(): TorlatroResult<AuthTokenResponse?>
    abstract suspend fun getUserProfile(): TorlatroResult<Profile>
    /**
     * Saving and removing the token return TorlatroResult<Unit>, which reports only success or
     * failure.
     */
    abstract suspend fun saveAuthToken(authToken: AuthTokenResponse): TorlatroResult<Unit>
    abstract suspend fun removeAuthToken(): TorlatroResult<Unit>
    abstract suspend fun validateQrCode(qrCode: QrCode): TorlatroResult<AuthTokenResponse>
    abstract suspend fun generateQrCode(): TorlatroResult<QrCode>
    abstract suspend fun sendVerificationCode(phone: String): TorlatroResult<LoginProcessResponse>
    abstract suspend fun verifyCode(verifyCodeRequest: VerifyCodeRequest): TorlatroResult<VerifyCodeResponse>
}
