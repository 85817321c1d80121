/*
 * Implements ArtistRepository by passing each call straight to the ArtistApi it hands to the
 * superclass and wrapping the returned value in TorlatroResult.Success. The class adds no state of
 * its own, so its methods can be called in any order.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.ArtistApi
import com.torlatro.android.network.models.Artist
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response

class ArtistRepositoryImpl(artistApi: ArtistApi) : ArtistRepository(artistApi) {
    /**
     * Each method turns any Exception from the API call into TorlatroResult.Error, so callers
     * branch on the result instead of catching.
     */
    override suspend fun fetchArtistChannels(artistId: String, page: Int): TorlatroResult<FetchCategoryPlaylists200Response> {
        return try {
            val response = artistApi.fetchArtistChannels(artistId, page)
            TorlatroResult.Success(response)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun getArtistById(artistId: String): TorlatroResult<Artist> {
        return try {
            val artist = artistApi.getArtistById(artistId)
            TorlatroResult.Success(artist)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun getWishArtist(artistId: String): TorlatroResult<Boolean> {
        return try {
            // The API's Boolean is passed through unchanged, so Success(false) is a real answer
            // that callers must tell apart from Error.
            val isWishArtist = artistApi.getWishArtist(artistId)
            TorlatroResult.Success(isWishArtist)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun toggleWishArtist(artistId: String): TorlatroResult<Boolean> {
        return try {
            // The result is whatever Boolean the API returns for the toggle, and the repository
            // does not call getWishArtist to confirm it.
            val isWishArtistNow = artistApi.toggleWishArtist(artistId)
            TorlatroResult.Success(isWishArtistNow)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }
}
