/*
 * Loads an artist screen's channels, details and wish-list status from repositories and publishes
 * them as one UI state. Every change goes through one state property whose setter wraps the value
 * in a success state, while loading and error states are written to the flow directly. A load
 * starts the channel fetch and the wish-list check as separate coroutines, and details are fetched
 * only after channels succeed. A login check gates both wish-list calls.
 */
package com.torlatro.android.screens.tv.artist

import androidx.lifecycle.viewModelScope
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.repository.ArtistRepository
import com.torlatro.android.network.repository.ProfileRepository
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TorlatroArtistViewModel(
    private val artistRepository: ArtistRepository,
    private val profileRepository: ProfileRepository,
) : BaseViewModel<TorlatroArtistUiState, TorlatroArtistUiEvent>() {

    // Every assignment publishes the new state as a success state to the UI.
    private var torlatroArtistUiState = TorlatroArtistUiState()
        set(value) {
            field = value
            _uiState.update {
                // The property is read after the field is set, so the published state is always
                // the new value.
                BaseUiState.SuccessUiState(torlatroArtistUiState)
            }
        }

    /**
     * Each called load launches its own coroutine, so the two run concurrently and this coroutine
     * returns without waiting for them.
     */
    fun initData(artistId: String) {
        viewModelScope.launch {
            _uiState.update {
                BaseUiState.LoadingUiState()
            }

            getArtistChannels(artistId)

            checkArtistWishListed(artistId)
        }
    }

    /**
     * Signed-out users get a login event instead of a request; on success the local flag is
     * flipped rather than re-fetched, and errors leave it unchanged.
     */
    fun toggleWishList(artistId: String) {
        if (!profileRepository.checkUserLoginCollect()) {
            sendEvent(TorlatroArtistUiEvent.NavigateToLogin)
            return
        }

        viewModelScope.launch {
            when (artistRepository.toggleWishArtist(artistId)) {
                is TorlatroResult.Success -> {
                    torlatroArtistUiState = torlatroArtistUiState.copy(
                        isFavorite = !torlatroArtistUiState.isFavorite,
                    )
                }
                is TorlatroResult.Error -> {}
            }
        }
    }

    /**
     * Returns when signed out, leaving isFavorite at its default of false.
     */
    private fun checkArtistWishListed(artistId: String) {
        if (!profileRepository.checkUserLoginCollect()) {
            return
        }

        viewModelScope.launch {
            val result = artistRepository.getWishArtist(artistId)
            when (result) {
                is TorlatroResult.Success -> {
                    // A failed channel fetch keeps its error shown; a retry checks again.
                    if (_uiState.value is BaseUiState.ErrorUiState) return@launch
                    torlatroArtistUiState = torlatroArtistUiState.copy(
                        isFavorite = result.data,
                    )
                }

                is TorlatroResult.Error -> {}
            }
        }
    }

    /**
     * A channel error replaces the screen with an error state, and details are then never fetched.
     */
    private fun getArtistChannels(artistId: String) {
        viewModelScope.launch {
            when (val result = artistRepository.fetchArtistChannels(artistId)) {
                is TorlatroResult.Success -> {
                    torlatroArtistUiState = torlatroArtistUiState.copy(
                        channels = result.data,
                    )

                    getArtistDetails(artistId)
                }

                is TorlatroResult.Error -> {
                    _uiState.update {
                        BaseUiState.ErrorUiState(result.error)
                    }
                }
            }
        }
    }

    private fun getArtistDetails(artistId: String) {
        viewModelScope.launch {
            // Shows loading again after the channels were published, so the screen also waits for
            // the details.
            _uiState.update {
                BaseUiState.LoadingUiState()
            }

            when (val result = artistRepository.getArtistById(artistId)) {
                is TorlatroResult.Success -> {
                    torlatroArtistUiState = torlatroArtistUiState.copy(
                        artist = result.data,
                    )
                }

                is TorlatroResult.Error -> {
                    // An unchanged copy still runs the setter, replacing the loading state with
                    // success but without artist data.
                    torlatroArtistUiState = torlatroArtistUiState.copy()
                }
            }

            // Logged after either outcome; a missing artist is sent with an empty id and name.
            AppMetricaAnalytic.logEvent(
                "Artist Screen",
                mutableMapOf<String, String>().apply {
                    this["id"] = torlatroArtistUiState.artist?.artistId ?: ""
                    this["name"] = torlatroArtistUiState.artist?.name ?: ""
                }
            )
        }
    }
    /**
     * With no argument the flag toggles, e.g. false becomes true; passing the current value
     * returns early, so no focus restore is requested.
     */
    fun onSeeMoreClicked(newState: Boolean = !torlatroArtistUiState.isSeeMoreActive) {
        if (newState == torlatroArtistUiState.isSeeMoreActive) return

        torlatroArtistUiState = torlatroArtistUiState.copy(
            isSeeMoreActive = newState,
            needToRestoreFocus = true
        )
    }
    /**
     * Clears the restore request that onSeeMoreClicked set.
     */
    fun onFocusRestored() {
        torlatroArtistUiState = torlatroArtistUiState.copy(needToRestoreFocus = false)
    }
}
