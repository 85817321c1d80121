/*
 * Drives the TV search screen by keeping the current SearchUiState privately, publishing every
 * change as a success state, and turning keyboard input into query edits. initCategory loads
 * category cards from the INIT state and listens on the event bus so that focus can be restored.
 * onSearchClicked clears old results and runs artists, playlists and contents in sequence, and
 * each fetch starts only after the one before it succeeds. Empty result lists are stored as null.
 * When all three are null, the screen is told that nothing was found and returns to categories.
 */
package com.torlatro.android.screens.tv.search

import androidx.lifecycle.viewModelScope

import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventLooseMenuFocus
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.repository.CategoryRepository
import com.torlatro.android.network.repository.SearchRepository

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SearchViewModel(
    private val searchRepository: SearchRepository,
    private val categoryRepository: CategoryRepository,
) : BaseViewModel<SearchUiState, SearchUiEvent>() {

    /**
     * Working copy of the screen state, read on every update because the published state may hold
     * a loading value instead.
     */
    private var searchUiState: SearchUiState = SearchUiState()

    /**
     * Every change goes through here so that the private copy and the published success state stay
     * the same.
     */
    private fun setSearchUiState(value: SearchUiState) {
        searchUiState = value
        _uiState.update { BaseUiState.SuccessUiState(value) }
    }

    fun onQueryChanged(query: String, clearSearchState: Boolean = false) {
        setSearchUiState(searchUiState.copy(searchQuery = query))
        // The reset to INIT happens only when asked for and the query has become empty; for
        // example, editing "ab" to "" with the flag set returns to INIT.
        if (clearSearchState && query.isEmpty()) {
            setSearchUiState(searchUiState.copy(state = SearchState.INIT))
        }
    }

    fun onResultShown() {
        setSearchUiState(searchUiState.copy(firstShowResult = false))
    }

    /**
     * firstShowResult is set only when the query is kept, as for a new search, so the screen
     * reacts once to its first results.
     */
    fun onClearClicked(clearSearchQuery: Boolean, newSearchState: SearchState) {
        searchUiState.apply {
            setSearchUiState(
                copy(
                    searchQuery = if (clearSearchQuery) "" else searchQuery,
                    state = newSearchState,
                    artists = null,
                    playlists = null,
                    contents = null,
                    firstShowResult = !clearSearchQuery,
                )
            )
        }
    }

    fun initCategory() {
        // Runs only from INIT, so once categories have loaded, later calls neither refetch nor add
        // another bus listener.
        if (searchUiState.state != SearchState.INIT) return

        BusEventFlow(EventBus.bus)
            .mapLatest { it as EventLooseMenuFocus }
            .distinctUntilChanged()
            .onEach {
                sendEvent(SearchUiEvent.RestoreFocus)
            }
            .launchIn(viewModelScope)

        viewModelScope.launch {
            _uiState.update { BaseUiState.LoadingUiState() }
            when (val result = categoryRepository.fetchCategories()) {
                is TorlatroResult.Success -> {
                    setSearchUiState(
                        searchUiState.copy(
                            state = SearchState.CATEGORY,
                            categoryCards = result.data,
                        )
                    )
                }

                is TorlatroResult.Error -> {}
            }
        }
    }

    fun onSearchClicked() {
        if (searchUiState.searchQuery.isEmpty()) return

        _uiState.update { BaseUiState.LoadingUiState() }
        // Keeps the query and the current state, but clears old artists, playlists and contents
        // and sets firstShowResult to true.
        onClearClicked(clearSearchQuery = false, newSearchState = searchUiState.state)
        getArtists()
    }

    private fun getArtists() {
        viewModelScope.launch {
            // Each fetch reads the query when its coroutine runs, so text typed during the chain
            // changes the later requests.
            when (val result = searchRepository.fetchArtists(searchUiState.searchQuery)) {
                is TorlatroResult.Success -> {
                    setSearchUiState(
                        searchUiState.copy(
                            state = SearchState.SEARCH,
                            artists = result.data.takeIf { result.data.content.orEmpty().isNotEmpty() },
                        )
                    )
                    // Playlists are fetched only after artists succeed, so an error stops the
                    // chain here.
                    getPlaylists()
                }

                is TorlatroResult.Error -> {}
            }
        }
    }

    private fun getPlaylists() {
        viewModelScope.launch {
            when (val result = searchRepository.fetchChannels(searchUiState.searchQuery)) {
                is TorlatroResult.Success -> {
                    setSearchUiState(
                        searchUiState.copy(
                            state = SearchState.SEARCH,
                            playlists = result.data.takeIf { result.data.content.orEmpty().isNotEmpty() },
                        )
                    )
                    getContents()
                }

                is TorlatroResult.Error -> {}
            }
        }
    }

    private fun getContents() {
        // The search is logged before the contents request is made, whether or not that request
        // succeeds.
        AppMetricaAnalytic.logEvent(
            "Search",
            mapOf("query" to searchUiState.searchQuery)
        )
        viewModelScope.launch {
            when (val result = searchRepository.fetchContents(searchUiState.searchQuery)) {
                is TorlatroResult.Success -> {
                    val contents = result.data.takeIf {
                        result.data.content.orEmpty().isNotEmpty()
                    }
                    // For example, no artists, two playlists and no contents gives false, so the
                    // state stays SEARCH.
                    val isResultEmpty = searchUiState.artists == null
                            && searchUiState.playlists == null
                            && contents == null
                    if (isResultEmpty) {
                        sendEvent(SearchUiEvent.ShowNotFoundToastMessage)
                    }
                    setSearchUiState(
                        searchUiState.copy(
                            state = if (isResultEmpty) SearchState.CATEGORY else SearchState.SEARCH,
                            contents = contents
                        )
                    )
                }

                is TorlatroResult.Error -> {}
            }
        }
    }

    fun onCharacterEntered(key: String) {
        var newKey = key
        // If the query already has text, this key is swapped for the other character; as the first
        // character it is kept.
        if (searchUiState.searchQuery.isNotEmpty() && key == "آ") {
            newKey = "ا"
        }
        onQueryChanged(
            query = searchUiState.searchQuery + newKey,
            clearSearchState = false,
        )
    }

    fun onBackspacePressed() {
        // dropLast on an empty query returns an empty string, so backspace there changes nothing.
        onQueryChanged(
            query = searchUiState.searchQuery.dropLast(1),
            clearSearchState = false,
        )
    }

    fun onSpacePressed() {
        onQueryChanged(
            query = searchUiState.searchQuery + " ",
            clearSearchState = false,
        )
    }

    fun clearSearchQuery() {
        // Only the query is cleared, and state and results stay, unlike onQueryChanged with
        // clearSearchState.
        setSearchUiState(
            searchUiState.copy(
                searchQuery = "",
            )
        )
    }

}
