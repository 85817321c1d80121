/*
 * Declares paged search over artists, channels and contents, each returning its own response model
 * inside a TorlatroResult. Subclasses get searchApi as a protected property, and the page defaults
 * to 0 for callers that omit it, because Kotlin overrides inherit these defaults.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.SearchApi
import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.FetchContents200Response

abstract class SearchRepository(protected val searchApi: SearchApi) : BaseRepository() {

    abstract suspend fun fetchArtists(
        query: String,
        page: Int = 0
    ): TorlatroResult<FetchCategoryArtists200Response>

    abstract suspend fun fetchChannels(
        query: String,
        page: Int = 0,
    ): TorlatroResult<FetchCategoryPlaylists200Response>

    abstract suspend fun fetchContents(
        query: String,
        page: Int = 0,
    ): TorlatroResult<FetchContents200Response>
}
