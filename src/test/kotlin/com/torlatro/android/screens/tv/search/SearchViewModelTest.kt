/*
 * Checks SearchViewModel's query editing and its search chain against a fake SearchApi that
 * records each call's name in order and can be made to throw on one chosen call. Each search goes
 * through search(), which sets the query, presses search and then runs the main looper's queued
 * work, so that assertions see the finished state. Every assertion reads the model's state through
 * state().
 */
package com.torlatro.android.screens.tv.search

import android.os.Looper
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.network.apis.CategoryApi
import com.torlatro.android.network.apis.SearchApi
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.FetchContents200Response
import com.torlatro.android.network.repository.CategoryRepositoryImpl
import com.torlatro.android.network.repository.SearchRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

// Rule tests need no app start: a plain Application hosts them.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchViewModelTest {

    /**
     * Names of the fake API calls in the order they ran; a call that then throws is still listed.
     */
    private val calls = mutableListOf<String>()
    /**
     * Set to one of the names passed to answer to make that call throw.
     */
    private var failingCall = ""

    /**
     * Records the call before checking for failure, so anErrorStopsTheChain can see that
     * "playlists" was attempted.
     */
    private fun <T> answer(call: String, data: T): T {
        calls += call
        if (call == failingCall) error("server down")
        return data
    }

    /**
     * Each fetch ignores q and page and returns one fixed card, so the tests check only the order
     * of the calls and whether their results are kept.
     */
    private val searchApi = object : SearchApi {
        override suspend fun fetchArtists(q: String, page: Int?) =
            answer("artists", FetchCategoryArtists200Response(listOf(ArtistCard(1, "سارا", "a1"))))
        override suspend fun fetchChannels(q: String, page: Int?) =
            answer("playlists", FetchCategoryPlaylists200Response(listOf(ChannelCard("p1"))))
        override suspend fun fetchContents(q: String, page: Int?) =
            answer("contents", FetchContents200Response(listOf(ContentCard("c1", "شب"))))
    }

    private val model = SearchViewModel(
        SearchRepositoryImpl(searchApi),
        CategoryRepositoryImpl(Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(CategoryApi::class.java)),
    )

    /**
     * Throws ClassCastException if uiState is not a SuccessUiState, which fails the test.
     */
    private fun state() = (model.uiState.value as BaseUiState.SuccessUiState).state

    private fun search(query: String) {
        model.onQueryChanged(query)
        model.onSearchClicked()
        // Runs the tasks queued on the main looper so that the search chain has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun keysEditTheQueryAndALaterAlefMaddaIsTypedAsAlef() {
        // Traced: backspace on the empty query leaves it empty, then "آ", then "آا" (the second آ
        // follows a letter), then "آا ", then "آا ب", and the last backspace gives "آا ".
        model.onBackspacePressed()
        model.onCharacterEntered("آ")
        model.onCharacterEntered("آ")
        model.onSpacePressed()
        model.onCharacterEntered("ب")
        model.onBackspacePressed()
        assertEquals("آا ", state().searchQuery)
    }

    @Test
    fun searchFetchesArtistsThenPlaylistsThenContents() {
        search("شب")
        assertEquals(listOf("artists", "playlists", "contents"), calls)
        assertEquals(SearchState.SEARCH, state().state)
        assertTrue(state().firstShowResult)
        assertNotNull(state().artists)
        assertNotNull(state().playlists)
        assertNotNull(state().contents)
    }

    @Test
    fun anErrorStopsTheChain() {
        // Artists succeeds and playlists throws, so contents is never requested and its result
        // stays null.
        failingCall = "playlists"
        search("شب")
        assertEquals(listOf("artists", "playlists"), calls)
        assertNull(state().contents)
    }
}
