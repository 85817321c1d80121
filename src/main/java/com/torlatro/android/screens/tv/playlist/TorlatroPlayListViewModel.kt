/*
 * Loads a playlist and then adds either its user-playlist contents or its wishlist flag,
 * publishing each step to the screen. initData calls getPlaylistById, which shows loading, fetches
 * the channel, logs an analytics event and stores the result. A numeric id then leads to
 * getUserPlaylist; any other id leads to getWishListed. Every assignment to
 * torlatroPlayListUiState goes through its setter and emits a SuccessUiState, so the screen sees
 * each partial update. toggleWishlist needs a loaded channel with a channelId.
 */
package com.torlatro.android.screens.tv.playlist

import androidx.lifecycle.viewModelScope
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.network.repository.ContentRepository
import com.torlatro.android.network.repository.PlaylistRepository
import com.torlatro.android.network.repository.ProfileRepository
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TorlatroPlayListViewModel(
    private val playlistRepository: PlaylistRepository,
    private val profileRepository: ProfileRepository,
    private val contentRepository: ContentRepository
) :
    BaseViewModel<TorlatroPlayListUiState, TorlatroPlayListUiEvents>() {

    /**
     * Every assignment emits a SuccessUiState, even when the new value is an identical copy;
     * success states reach _uiState only through this setter.
     */
    private var torlatroPlayListUiState: TorlatroPlayListUiState = TorlatroPlayListUiState()
        set(value) {
            field = value
            _uiState.update { BaseUiState.SuccessUiState(torlatroPlayListUiState) }
        }

    /**
     * Starts the whole loading chain; the other loaders run only from getPlaylistById.
     */
    fun initData(playlistId: String) {
        getPlaylistById(playlistId)
    }

    /**
     * Does nothing if no channel or channelId is loaded yet; a failed toggle leaves isFavorite
     * unchanged.
     */
    fun toggleWishlist() {
        if (!profileRepository.checkUserLoginCollect()) {
            sendEvent(TorlatroPlayListUiEvents.NavigateToLogin)
        } else {
            viewModelScope.launch {
                val result = playlistRepository.toggleWishPlaylist(
                    torlatroPlayListUiState.channel?.channelId ?: return@launch
                )
                if (result is TorlatroResult.Success) {
                    torlatroPlayListUiState =
                        torlatroPlayListUiState.copy(isFavorite = result.data)
                }
            }
        }
    }

    /**
     * When the user is logged out, nothing is fetched and isFavorite keeps its current value.
     */
    private fun getWishListed(id: String) {
        if (!profileRepository.checkUserLoginCollect()) {
            return
        }
        viewModelScope.launch {
            val result = playlistRepository.getWishPlaylist(id)
            if (result is TorlatroResult.Success) {
                torlatroPlayListUiState =
                    torlatroPlayListUiState.copy(isFavorite = result.data)
            }
        }
    }

    private fun getPlaylistById(playlistId: String) {
        viewModelScope.launch {
            _uiState.update { BaseUiState.LoadingUiState() }
            val result = playlistRepository.getPlaylistById(playlistId)
            if (result is TorlatroResult.Success) {
                // Logs the event only on success, with the requested id and the returned name.
                AppMetricaAnalytic.logEvent(
                    "Playlist Screen", mutableMapOf(
                        "id" to playlistId,
                        "name" to result.data.name
                    )
                )
                // Numeric ids belong to user-created playlists
                torlatroPlayListUiState = torlatroPlayListUiState.copy(
                    channel = result.data,
                    userPlaylist = playlistId.toLongOrNull() != null
                )

                // For example, id "42" parses as a number, so contents are fetched by the
                // channel's own id; any other id checks the wishlist by channelId, and the check
                // is skipped when channelId is null.
                if (playlistId.toLongOrNull() != null) {
                    getUserPlaylist(result.data.id)
                } else
                    getWishListed(result.data.channelId ?: return@launch)
            } else if (result is TorlatroResult.Error) {
                // Replaces the loading state with the error; the last stored
                // torlatroPlayListUiState is kept.
                _uiState.update { BaseUiState.ErrorUiState(result.error) }
            }
        }
    }

    private fun getUserPlaylist(playlistId: Long) {
        viewModelScope.launch {
            // Shows loading again over the success state set just before this call.
            _uiState.update { BaseUiState.LoadingUiState() }
            val result =
                contentRepository.getPlaylistContents(playlistId.toString(), null)
            if (result is TorlatroResult.Error) {
                // Assigning an unchanged copy re-emits the stored state, so the loading indicator
                // clears even on failure.
                torlatroPlayListUiState = torlatroPlayListUiState.copy()
            } else if (result is TorlatroResult.Success) {
                // Only contents change; a null channel stays null, and null contents from the
                // repository clear the list.
                torlatroPlayListUiState = torlatroPlayListUiState.copy(
                    channel = torlatroPlayListUiState.channel?.copy(
                        contents = result.data.contents?.map {
                            // Missing ids and titles become empty strings.
                            ContentCard(
                                it.id.orEmpty(),
                                it.title.orEmpty(),
                                it.poster,
                                director = it.director,
                                prettyTime = it.prettyTime,
                                numOfView = it.numOfView,
                                videoMedia = it.videoMedia
                            )
                        }
                    )
                )
            }
        }
    }
}
