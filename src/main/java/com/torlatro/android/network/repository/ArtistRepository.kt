/*
 * Declares the artist operations as suspend functions that return TorlatroResult, and keeps the
 * ArtistApi in a protected field so that subclasses can call it.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.ArtistApi
import com.torlatro.android.network.models.Artist
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response

abstract class ArtistRepository(
    protected val artistApi: ArtistApi
) : BaseRepository() {
    abstract suspend fun getArtistById(artistId: String): TorlatroResult<Artist>
    abstract suspend fun getWishArtist(artistId: String): TorlatroResult<Boolean>
    abstract suspend fun toggleWishArtist(artistId: String): TorlatroResult<Boolean>
    /**
     * Overrides inherit this default, so a caller who omits page requests page 0.
     */
    abstract suspend fun fetchArtistChannels(artistId: String, page: Int = 0): TorlatroResult<FetchCategoryPlaylists200Response>
}
