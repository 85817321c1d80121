package com.torlatro.android.network.apis

import com.torlatro.android.network.models.Profile
import retrofit2.http.GET

/**
 * No parameters: the user comes from the request's credentials, not an argument.
 */
interface ProfileApi {

    /**
     * get user profile by ID logged in by token
     *
     * @return [Profile]
     */
    @GET("api/profile")
    suspend fun getUserProfile(): Profile

}
