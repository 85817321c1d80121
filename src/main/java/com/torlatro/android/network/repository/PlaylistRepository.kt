package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.PlaylistApi
import com.torlatro.android.network.models.Channel

/**
 * Every call returns a TorlatroResult, so callers must check for Error rather than rely on a value.
 */
abstract class PlaylistRepository(protected val playlistApi: PlaylistApi) : BaseRepository() {

    abstract suspend fun getPlaylistById(playlistId: String): TorlatroResult<Channel>
    abstract suspend fun getWishPlaylist(channelId: String): TorlatroResult<Boolean>
    abstract suspend fun toggleWishPlaylist(channelId: String): TorlatroResult<Boolean>
}
