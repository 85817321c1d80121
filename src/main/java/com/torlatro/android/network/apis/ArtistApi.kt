package com.torlatro.android.network.apis

import com.torlatro.android.network.models.Artist
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit endpoints for one artist, with paths relative to the client's base URL. The page
 * default of 0 is sent unless a caller passes null, in which case Retrofit leaves the page
 * parameter out of the query.
 */
interface ArtistApi {

    /**
     * getArtistById
     *
     * @param artistId  (required)
     * @return [Artist]
     */
    @GET("api/artists/{artistId}")
    suspend fun getArtistById(@Path("artistId") artistId: kotlin.String): Artist

    /**
     * Artist&#39;s channels
     *
     * @param artistId  (required)
     * @param page  (optional, default to 0)
     * @return [FetchCategoryPlaylists200Response]
     */
    @GET("api/artists/{artistId}/playlists")
    suspend fun fetchArtistChannels(@Path("artistId") artistId: kotlin.String, @Query("page") page: kotlin.Int? = 0): FetchCategoryPlaylists200Response

    /**
     * Get artist&#39;s wish flag
     *
     * @param artistId  (required)
     * @return [Boolean]
     */
    @GET("api/artists/{artistId}/wish")
    suspend fun getWishArtist(@Path("artistId") artistId: kotlin.String): kotlin.Boolean

    /**
     * toggle artist&#39;s wish flag
     *
     * @param artistId  (required)
     * @return [Boolean]
     */
    @POST("api/artists/{artistId}/toggle-wisht")
    suspend fun toggleWishArtist(@Path("artistId") artistId: kotlin.String): kotlin.Boolean

}
