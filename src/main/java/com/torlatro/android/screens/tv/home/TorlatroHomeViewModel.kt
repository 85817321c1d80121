/*
 * Loads the TV home screen through a fixed chain of repository calls: banners, then home items,
 * then artists, then channels. Each step starts the next one whether its own fetch failed or
 * succeeded. Results build up in a private state copy, and every update is pushed out as a success
 * state. The last step asks the mapper to build the carousels and a count used to seed
 * per-carousel focus rows. An EventBus subscription asks the screen to restore focus, and a
 * deeplink is forwarded until onDeeplinkClicked marks it handled.
 */
package com.torlatro.android.screens.tv.home

import androidx.lifecycle.viewModelScope
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventLooseMenuFocus
import com.torlatro.android.mapper.TorlatroHomeItemMapper
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.repository.HomeRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class TorlatroHomeViewModel(
    private val homeRepository: HomeRepository,
    private val torlatroHomeItemMapper: TorlatroHomeItemMapper,
) : BaseViewModel<TorlatroHomeUiState, TorlatroHomeUiEvents>() {

    /**
     * Holds the data gathered so far. Every update copies this object, and only wrapped snapshots
     * of it reach _uiState.
     */
    private var torlatroHomeUiState = TorlatroHomeUiState()
    /**
     * Kept so a later initData call can cancel the old subscription before starting a new one.
     * Without this, two collectors would each send RestoreFocus for the same event.
     */
    private var menuFocusJob: Job? = null

    private fun setTorlatroHomeUiState(torlatroHomeUiState: TorlatroHomeUiState) {
        this.torlatroHomeUiState = torlatroHomeUiState
        this._uiState.value = BaseUiState.SuccessUiState(this.torlatroHomeUiState)
    }

    /**
     * -1 stands for no focused carousel. focusIndexMap is left alone, so the saved row positions
     * survive.
     */
    fun clearFocusedIndex() {
        setTorlatroHomeUiState(
            torlatroHomeUiState.copy(
                focusedRow = -1
            )
        )
    }

    fun initData() {
        menuFocusJob?.cancel()
        menuFocusJob = EventBus.bus
            .filter { it is EventLooseMenuFocus }
            .mapLatest { it as EventLooseMenuFocus }
            .distinctUntilChanged()
            .onEach {
                sendEvent(TorlatroHomeUiEvents.RestoreFocus(0))
            }
            .launchIn(viewModelScope)

        // Fetching only happens while no carousels exist. Returning to the screen reuses the
        // cached items and only restores focus to index 0.
        if (torlatroHomeUiState.homeUiItems.isEmpty()) {
                initHomeBanners()
        } else {
            sendEvent(TorlatroHomeUiEvents.RestoreFocus(0))
        }
    }

    /**
     * For example, onItemRestore(2, 5) stores row 5 for carousel 2 and marks carousel 2 as
     * focused, keeping all other entries. The map is copied rather than changed in place, so the
     * previous state object stays unchanged.
     */
    fun onItemRestore(carouselIdx: Int, rowIdx: Int) {
        val updatedMap = torlatroHomeUiState.focusIndexMap.toMutableMap().also {
            it[carouselIdx] = rowIdx
        }
        setTorlatroHomeUiState(
            torlatroHomeUiState.copy(
                focusIndexMap = updatedMap,
                focusedRow = carouselIdx
            )
        )
    }

    private fun initHomeChannels() {
        viewModelScope.launch {
            setTorlatroHomeUiState(
                when (val channelResult = homeRepository.getHomeChannels()) {
                    is TorlatroResult.Error -> {
                        // On failure the carousels are still built, using whatever homePlaylists
                        // the state already holds.
                        val homeUiItems = torlatroHomeItemMapper.generateHomeItems(
                            torlatroHomeUiState.homeItems,
                            torlatroHomeUiState.homeArtists,
                            torlatroHomeUiState.homePlaylists,
                            torlatroHomeUiState.bannerItems
                        )
                        // second is used as an exclusive bound. If it is 3, the map becomes {0=0,
                        // 1=0, 2=0}, and it replaces any row positions saved earlier.
                        torlatroHomeUiState.copy(
                            homeUiItems = homeUiItems.first,
                            isHomePlaylistsFetched = true,
                            // Every carousel up to the last index starts on its first row
                            focusIndexMap = homeUiItems.second.let { index ->
                                (0 until index).associateWith { 0 }
                            }
                        )
                    }

                    is TorlatroResult.Success -> {
                        val homeUiItems = torlatroHomeItemMapper.generateHomeItems(
                            torlatroHomeUiState.homeItems,
                            torlatroHomeUiState.homeArtists,
                            channelResult.data,
                            torlatroHomeUiState.bannerItems,
                        )
                        // Unlike the error branch, this branch also stores the fetched channels,
                        // so a later rebuild can reuse them.
                        torlatroHomeUiState.copy(
                            homeUiItems = homeUiItems.first,
                            isHomePlaylistsFetched = true,
                            homePlaylists = channelResult.data,
                            focusIndexMap = homeUiItems.second.let { index ->
                                (0 until index).associateWith { 0 }
                            }
                        )
                    }
                },
            )
        }
    }

    private fun initHomeArtists() {
        viewModelScope.launch {
            // Each step shows loading again. The screen leaves loading only when a step stores its
            // result.
            _uiState.value = BaseUiState.LoadingUiState()
            setTorlatroHomeUiState(
                when (val homeResult = homeRepository.getHomeArtists()) {
                    is TorlatroResult.Error -> {
                        // The channels step reads homeArtists from torlatroHomeUiState only after
                        // its own fetch returns, so it sees this step's data only if the copy
                        // below has been stored by then.
                        initHomeChannels()
                        torlatroHomeUiState.copy(
                            isHomeArtistsFetched = true
                        )
                    }

                    is TorlatroResult.Success -> {
                        initHomeChannels()
                        torlatroHomeUiState.copy(
                            homeArtists = homeResult.data,
                            isHomeArtistsFetched = true,
                        )
                    }
                },
            )
        }
    }

    private fun initHomeItem() {
        viewModelScope.launch {
            _uiState.value = BaseUiState.LoadingUiState()
            setTorlatroHomeUiState(
                when (val homeItemResult = homeRepository.getHomeItems()) {
                    is TorlatroResult.Error -> {
                        // Home items are stored after the artists step is launched, and the mapper
                        // reads them only in the final channels step.
                        initHomeArtists()
                        torlatroHomeUiState.copy(
                            isHomeItemsFetched = true
                        )
                    }

                    is TorlatroResult.Success -> {
                        initHomeArtists()
                        torlatroHomeUiState.copy(
                            homeItems = homeItemResult.data,
                            isHomeItemsFetched = true
                        )
                    }
                }
            )
        }
    }

    private fun initHomeBanners() {
        viewModelScope.launch {
            _uiState.value = BaseUiState.LoadingUiState()

            // A failed banner fetch stores nothing and leaves bannerItems as they were, but the
            // chain still goes on.
            when (val bannersResult = homeRepository.getHomeBanner()) {
                is TorlatroResult.Error -> {
                    initHomeItem()
                }

                is TorlatroResult.Success -> {
                    setTorlatroHomeUiState(
                        torlatroHomeUiState.copy(
                            bannerItems = bannersResult.data
                        )
                    )
                    initHomeItem()
                }
            }
        }
    }

    fun onDeeplinkClicked() {
        setTorlatroHomeUiState(
            torlatroHomeUiState.copy(
                isDeeplinkHandled = true
            )
        )
    }

    fun handleDeeplink(deeplink: String) {
        // Until onDeeplinkClicked sets the flag, every call sends the navigation event again.
        // After that, all deeplinks are ignored.
        if (torlatroHomeUiState.isDeeplinkHandled) return

        sendEvent(TorlatroHomeUiEvents.NavigateToDeeplink(deeplink))
    }
}
