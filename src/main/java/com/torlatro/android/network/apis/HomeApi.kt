/*
 * Declares Retrofit suspend GET calls that load home screen data: lists of artist cards, banners
 * and items, plus one page of channels. No call takes another's result as input, so callers can
 * issue them in any order or concurrently.
 */
package com.torlatro.android.network.apis

import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeBanner
import com.torlatro.android.network.models.HomeItem
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * getHomeChannels defaults page to null, and Retrofit leaves a null query value out of the URL, so
 * calling it without a page sends no page parameter.
 */
interface HomeApi {

    /**
     * getHomeArtists
     *
     * @return [kotlin.collections.List<ArtistCard>]
     */
    @GET("api/home/artists")
    suspend fun getHomeArtists(): kotlin.collections.List<ArtistCard>

    /**
     * getHomeBanners
     *
     * @return [kotlin.collections.List<HomeBanner>]
     */
    @GET("api/home/banners")
    suspend fun getHomeBanners(): kotlin.collections.List<HomeBanner>

    /**
     * getHomeChannels
     *
     * @param page  (optional)
     * @return [FetchCategoryPlaylists200Response]
     */
    @GET("api/home/playlists")
    suspend fun getHomeChannels(@Query("page") page: kotlin.Int? = null): FetchCategoryPlaylists200Response

    /**
     * getHomeItems
     *
     * @return [kotlin.collections.List<HomeItem>]
     */
    @GET("api/home/items")
    suspend fun getHomeItems(): kotlin.collections.List<HomeItem>

}
