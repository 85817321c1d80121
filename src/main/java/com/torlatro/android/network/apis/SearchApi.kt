package com.torlatro.android.network.apis

import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.FetchContents200Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Search endpoints. Each takes a required query string q and a page that defaults to 0; passing
 * null omits page. Artist and channel results reuse the category response wrappers, so changes to
 * those models affect search as well.
 */
interface SearchApi {

    /**
     * Search artists
     *
     * @param q Judul yang dicari (required)
     * @param page  (optional, default to 0)
     * @return [FetchCategoryArtists200Response]
     */
    @GET("api/search/artists")
    suspend fun fetchArtists(@Query("q") q: kotlin.String, @Query("page") page: kotlin.Int? = 0): FetchCategoryArtists200Response

    /**
     * search channels
     *
     * @param q Judul yang dicari (required)
     * @param page  (optional, default to 0)
     * @return [FetchCategoryPlaylists200Response]
     */
    @GET("api/search/playlists")
    suspend fun fetchChannels(@Query("q") q: kotlin.String, @Query("page") page: kotlin.Int? = 0): FetchCategoryPlaylists200Response

    /**
     * Search videos and contents
     *
     * @param q Judul yang dicari (required)
     * @param page  (optional, default to 0)
     * @return [FetchContents200Response]
     */
    @GET("api/search/contents")
    suspend fun fetchContents(@Query("q") q: kotlin.String, @Query("page") page: kotlin.Int? = 0): FetchContents200Response

}
