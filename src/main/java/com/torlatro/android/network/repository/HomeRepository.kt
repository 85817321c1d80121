/*
 * Declares the home data a concrete repository must fetch through homeApi, with each result
 * returned as a TorlatroResult.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.HomeApi
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeBanner
import com.torlatro.android.network.models.HomeItem

abstract class HomeRepository(protected val homeApi: HomeApi) : BaseRepository() {
    /**
     * Overrides inherit the default of 0, so a call without an argument asks for page 0. The page
     * type is shared with the category playlist listing.
     */
    abstract suspend fun getHomeChannels(page: Int = 0): TorlatroResult<FetchCategoryPlaylists200Response>

    abstract suspend fun getHomeBanner(): TorlatroResult<List<HomeBanner>>

    abstract suspend fun getHomeArtists(): TorlatroResult<List<ArtistCard>>

    abstract suspend fun getHomeItems(): TorlatroResult<List<HomeItem>>
}
