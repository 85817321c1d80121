/*
 * Loads one category screen through a chain of repository calls and keeps the merged result in
 * categoryUiState, whose setter republishes it. initCategory starts the chain: category details,
 * then playlists, then artists, then the favorite flag. Each step launches the next in a new
 * coroutine once its own request returns, whether that request succeeded or failed. Each network
 * step first publishes a loading state, and publishes an error state if its request fails.
 * Favorite checks and toggles run only for a logged-in user; a guest who toggles gets a login
 * navigation event.
 */
package com.torlatro.android.screens.tv.category

import androidx.lifecycle.viewModelScope
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.repository.CategoryRepository
import com.torlatro.android.network.repository.ProfileRepository
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TorlatroCategoryViewModel(
    private val categoryRepository: CategoryRepository,
    private val profileRepository: ProfileRepository,
) : BaseViewModel<TorlatroCategoryUiState, TorlatroCategoryUiEvents>() {

    // Every assignment publishes the new state to the UI as a success state.
    private var categoryUiState: TorlatroCategoryUiState = TorlatroCategoryUiState()
        set(value) {
            field = value
            // The published state always wraps the whole merged snapshot, so a success after a
            // loading or error state shows every part loaded so far.
            _uiState.update { BaseUiState.SuccessUiState(value) }
        }

    fun initCategory(categoryId: String) {
        getCategory(categoryId)
    }

    fun toggleWishCategory(categoryId: String) {
        // Guests cannot toggle: the screen is sent to login and no request is made.
        if (!profileRepository.checkUserLoginCollect()) {
            sendEvent(TorlatroCategoryUiEvents.NavigateToLogin)
            return
        }

        viewModelScope.launch {
            when (val response =
                categoryRepository.toggleWishCategory(categoryId)) {
                is TorlatroResult.Error -> Unit
                is TorlatroResult.Success -> {
                    // response.data becomes the favorite flag directly, so the UI shows whatever
                    // the repository reports after the toggle; on error the flag stays as it was.
                    categoryUiState = categoryUiState.copy(
                        isFavorite = response.data
                    )
                }
            }
        }
    }

    private fun checkCategoryWishListed(categoryId: String) {
        // For guests the flag keeps its default of false.
        if (!profileRepository.checkUserLoginCollect()) return

        viewModelScope.launch {
            when (val response =
                categoryRepository.getWishCategory(categoryId)) {
                is TorlatroResult.Error -> Unit
                is TorlatroResult.Success -> {
                    categoryUiState = categoryUiState.copy(
                        isFavorite = response.data
                    )
                }
            }
        }
    }

    private fun getCategory(categoryId: String) {
        viewModelScope.launch {
            // The next assignment of categoryUiState replaces this with a success state,
            // and a failed request below with an error state.
            _uiState.update { BaseUiState.LoadingUiState() }
            // Whatever the outcome, the chain goes on to playlists; a later successful step then
            // republishes a success state holding whatever has loaded.
            when (val response =
                categoryRepository.fetchCategoryById(categoryId)) {
                is TorlatroResult.Error -> _uiState.update { BaseUiState.ErrorUiState(response.error) }
                is TorlatroResult.Success -> {
                    // Analytics logs only after a successful fetch, with the requested id and the
                    // fetched title.
                    AppMetricaAnalytic.logEvent(
                        eventName = "Category Screen",
                        properties = mapOf(
                            "id" to categoryId,
                            "name" to response.data.title
                        )
                    )
                    categoryUiState = categoryUiState.copy(
                        category = response.data,
                    )
                }
            }
            // Called inside this coroutine after the request returns, so playlists are requested
            // only once the category request has finished.
            getCategoryPlaylists(categoryId)
        }
    }

    private fun getCategoryPlaylists(categoryId: String) {
        viewModelScope.launch {
            _uiState.update { BaseUiState.LoadingUiState() }
            when (val response =
                categoryRepository.fetchCategoryPlaylists(categoryId)) {
                is TorlatroResult.Error -> _uiState.update { BaseUiState.ErrorUiState(response.error) }
                is TorlatroResult.Success -> {
                    categoryUiState = categoryUiState.copy(
                        playlists = response.data,
                    )
                }
            }
            // Artists are requested only after the playlists request finishes, so the requests run
            // one after another.
            getCategoryArtists(categoryId)
        }
    }

    private fun getCategoryArtists(categoryId: String) {
        viewModelScope.launch {
            _uiState.update { BaseUiState.LoadingUiState() }
            when (val response =
                categoryRepository.fetchCategoryArtists(categoryId, 0)) {
                is TorlatroResult.Error -> _uiState.update { BaseUiState.ErrorUiState(response.error) }
                is TorlatroResult.Success -> {
                    categoryUiState = categoryUiState.copy(
                        artists = response.data,
                    )
                }
            }
            // Last link of the chain: it publishes no loading state, and it leaves the screen
            // unchanged on error or for guests.
            checkCategoryWishListed(categoryId)
        }
    }
}
