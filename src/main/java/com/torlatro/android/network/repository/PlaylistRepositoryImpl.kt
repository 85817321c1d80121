/*
 * Implements PlaylistRepository by forwarding each call to PlaylistApi and turning any Exception
 * into TorlatroResult.Error, so a failed call never propagates. Playlist lookup picks one of two
 * endpoints from the id's form, and the wish methods pass channelId straight through.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.PlaylistApi
import com.torlatro.android.network.models.Channel

class PlaylistRepositoryImpl(playlistApi: PlaylistApi) : PlaylistRepository(playlistApi) {

    override suspend fun getPlaylistById(playlistId: String): TorlatroResult<Channel> {
        return try {
            // For example, "42" parses to a Long and goes to getPlaylistByIdNumber. Both "abc" and
            // "" give null and go to getPlaylistById, and so does "99999999999999999999", because
            // it overflows Long.
            TorlatroResult.Success(
                // Numeric ids go through the number endpoint, all others through the regular one
                if (playlistId.toLongOrNull() == null) {
                    playlistApi.getPlaylistById(playlistId = playlistId)
                } else {
                    playlistApi.getPlaylistByIdNumber(playlistId = playlistId)
                }
            )
        } catch (ex: Exception) {
            TorlatroResult.Error(ex)
        }
    }

    override suspend fun getWishPlaylist(channelId: String): TorlatroResult<Boolean> {
        return try {
            TorlatroResult.Success(playlistApi.getWishPlaylist(channelId = channelId))
        } catch (ex: Exception) {
            TorlatroResult.Error(ex)
        }
    }

    override suspend fun toggleWishPlaylist(channelId: String): TorlatroResult<Boolean> {
        return try {
            TorlatroResult.Success(playlistApi.toggleWishPlaylist(channelId = channelId))
        } catch (ex: Exception) {
            TorlatroResult.Error(ex)
        }
    }
}
