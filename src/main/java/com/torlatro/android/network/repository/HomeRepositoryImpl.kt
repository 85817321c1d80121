/*
 * Wraps each HomeApi call behind the HomeRepository contract, so home-screen callers get channels
 * by page, artists, banners and items as TorlatroResult values. The homeApi used in each method is
 * the member inherited from HomeRepository, because the constructor parameter is only handed to
 * the superclass. The four calls share no state, so they can be made in any order.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.HomeApi
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeBanner
import com.torlatro.android.network.models.HomeItem

/**
 * Every method here returns the API result as TorlatroResult.Success, and any Exception thrown by
 * the call comes back as TorlatroResult.Error instead of propagating.
 */
class HomeRepositoryImpl(homeApi: HomeApi) : HomeRepository(homeApi) {

    /**
     * The page is forwarded unchanged, so its valid range and first value are whatever
     * HomeApi.getHomeChannels accepts.
     */
    override suspend fun getHomeChannels(page: Int): TorlatroResult<FetchCategoryPlaylists200Response> {
        return try {
            TorlatroResult.Success(homeApi.getHomeChannels(page = page))
        } catch (ex: Exception) {
            TorlatroResult.Error(ex)
        }
    }

    override suspend fun getHomeArtists(): TorlatroResult<List<ArtistCard>> {
        return try {
            TorlatroResult.Success(homeApi.getHomeArtists())
        } catch (ex: Exception) {
            TorlatroResult.Error(ex)
        }
    }

    override suspend fun getHomeBanner(): TorlatroResult<List<HomeBanner>> {
        return try {
            TorlatroResult.Success(homeApi.getHomeBanners())
        } catch (ex: Exception) {
            TorlatroResult.Error(ex)
        }
    }

    override suspend fun getHomeItems(): TorlatroResult<List<HomeItem>> {
        return try {
            TorlatroResult.Success(homeApi.getHomeItems())
        } catch (ex: Exception) {
            TorlatroResult.Error(ex)
        }
    }
}
