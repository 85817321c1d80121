/*
 * Wraps the three search endpoints of SearchApi so that each one returns a TorlatroResult: a
 * response becomes Success and any thrown Exception becomes Error. The searchApi argument goes to
 * the SearchRepository superclass constructor, and the methods read it from there. They share no
 * other state and can be called in any order.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.SearchApi
import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.FetchContents200Response

class SearchRepositoryImpl(
    searchApi: SearchApi
) : SearchRepository(searchApi) {

    override suspend fun fetchArtists(
        query: String,
        page: Int
    ): TorlatroResult<FetchCategoryArtists200Response> {
        // Any Exception from the call is returned as TorlatroResult.Error instead of thrown, so
        // callers branch on the result type.
        return try {
            val response = searchApi.fetchArtists(query, page)
            TorlatroResult.Success(response)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun fetchChannels(
        query: String,
        page: Int
    ): TorlatroResult<FetchCategoryPlaylists200Response> {
        return try {
            // The query and page are passed through unchanged, so empty queries or out-of-range
            // pages are left for the API to handle.
            val response = searchApi.fetchChannels(query, page)
            TorlatroResult.Success(response)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun fetchContents(
        query: String,
        page: Int
    ): TorlatroResult<FetchContents200Response> {
        return try {
            // The calls differ only in the endpoint and the response model; the wrapping is the
            // same in all three.
            val response = searchApi.fetchContents(query, page)
            TorlatroResult.Success(response)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }
}
