package com.torlatro.android.network.apis

import com.torlatro.android.network.models.Channel
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Playlist lookup and wish flag. getPlaylistById and getPlaylistByIdNumber differ only in the
 * playlists versus playlist path segment. The wish calls use the api/channels root with a
 * channelId, not the playlist paths.
 */
interface PlaylistApi {

    /**
     * Get playlist by ID
     *
     * @param playlistId  (required)
     * @return [Channel]
     */
    @GET("api/playlists/{playlistId}")
    suspend fun getPlaylistById(@Path("playlistId") playlistId: kotlin.String): Channel

    /**
     * Get playlist by ID
     *
     * @param playlistId  (required)
     * @return [Channel]
     */
    @GET("api/playlist/{playlistId}")
    suspend fun getPlaylistByIdNumber(@Path("playlistId") playlistId: kotlin.String): Channel

    /**
     * Get playlist&#39;s wish flag
     *
     * @param channelId  (required)
     * @return [Boolean]
     */
    @GET("api/channels/{channelId}/wish")
    suspend fun getWishPlaylist(@Path("channelId") channelId: kotlin.String): kotlin.Boolean

    /**
     * toggle playlist&#39;s wish flag
     *
     * @param channelId  (required)
     * @return [Boolean]
     */
    @POST("api/channels/{channelId}/toggle-wish")
    suspend fun toggleWishPlaylist(@Path("channelId") channelId: kotlin.String): kotlin.Boolean

}
