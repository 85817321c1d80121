/*
 * Checks the TV home screen's rules below the UI: the mapper's row order, the view model's load
 * chain against a stub HTTP server that works or is stopped, and the screen chosen for a target
 * URL. Dispatchers.Main is routed to a private single-thread executor in setUp and reset and
 * closed in tearDown, so the view model's main-dispatcher work can run while the test thread
 * blocks in runBlocking. label turns each row into a short token, so a whole ordering compares as
 * one string. load wires a Retrofit HomeApi to the given base URL, starts initData and waits for a
 * finished success state.
 */
package com.torlatro.android.screens.tv.home

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.getArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgCategoryId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ext.decideWhereToGo
import com.torlatro.android.mapper.TorlatroHomeItemMapper
import com.torlatro.android.network.apis.HomeApi
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeItem
import com.torlatro.android.network.repository.HomeRepositoryImpl
import com.torlatro.android.ui.data.TorlatroArtistCardCarouselData
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePagerData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeRulesTest {
    /**
     * Set as Dispatchers.Main in setUp and closed in tearDown only after Main is reset, so no
     * coroutine is still dispatched to it once its thread is gone.
     */
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    @Before fun setUp() = Dispatchers.setMain(main)

    @After fun tearDown() {
        Dispatchers.resetMain()
        main.close()
    }

    /**
     * A null id gives a bare "h". An unexpected row type gives "?", so it shows up in the joined
     * string and is not lost to a failed cast.
     */
    private fun label(item: BaseComponentData) = when (item) {
        is TorlatroBannerImagePagerData -> "banner"
        is HomeItem -> "h${item.id ?: ""}"
        is TorlatroArtistCardCarouselData -> "artists"
        is FetchCategoryPlaylists200Response -> "playlists"
        else -> "?"
    }

    /**
     * Builds n HomeItems with ids 0 to n-1, leaves the other feeds empty and returns the mapper's
     * pair of rows and their count.
     */
    private fun rows(n: Int, playlists: FetchCategoryPlaylists200Response?) = TorlatroHomeItemMapper()
        .generateHomeItems(List(n) { HomeItem(id = it.toLong()) }, emptyList(), playlists, emptyList())

    @Test
    fun mapperPutsArtistsAfterTwoRowsAndPlaylistsAfterFour() {
        // Five rows give banner, h0, h1, artists, h2, h3, playlists and h4, which is 5 + 3 = 8
        // entries, so the reported size counts the extra rows too.
        val (items, size) = rows(5, FetchCategoryPlaylists200Response())
        assertEquals("banner h0 h1 artists h2 h3 playlists h4", items.joinToString(" ", transform = ::label))
        assertEquals(8, size)
        // With one row and null playlists, the artists row still follows h0 even though two rows
        // never come, and no playlists row is added.
        assertEquals("banner h0 artists", rows(1, null).first.joinToString(" ", transform = ::label))
    }

    /** Runs the view model's load chain against [baseUrl] and returns the state it ends in. */
    private fun load(baseUrl: String): TorlatroHomeUiState {
        // The Gson converter parses the stub's JSON into the network models that the repository
        // returns.
        val api = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
            .create(HomeApi::class.java)
        val model = TorlatroHomeViewModel(HomeRepositoryImpl(api), TorlatroHomeItemMapper())
        // initData starts the chain. Its results arrive only through uiState, which the next lines
        // collect.
        model.initData()
        return runBlocking {
            withTimeout(10_000) {
                // first suspends until a SuccessUiState whose isHomePlaylistsFetched is true.
                // withTimeout fails the test after 10 s rather than letting it hang.
                model.uiState.first { (it as? BaseUiState.SuccessUiState)?.state?.isHomePlaylistsFetched == true }
            }
        }.let { (it as BaseUiState.SuccessUiState).state }
    }

    @Test
    fun loadChainBuildsRowsFromEveryFeedWithOneFocusEntryPerRow() {
        val server = StubServer.start()
        try {
            val state = load(server.baseUrl)
            // Destructuring takes the ids of the first three home items, so the stub data needs at
            // least three.
            val (a, b, c) = server.data.homeItems.map { "h${it.id}" }
            // The positions are the same as in the mapper test: artists after two rows and
            // playlists after four. Here only three rows exist, so playlists ends the list.
            assertEquals("banner $a $b artists $c playlists", state.homeUiItems.joinToString(" ", transform = ::label))
            assertEquals(server.data.banners.size, (state.homeUiItems[0] as TorlatroBannerImagePagerData).items.size)
            // Every row index from 0 to size - 1 has exactly one focus entry, with no extra keys.
            assertEquals((0 until state.homeUiItems.size).toSet(), state.focusIndexMap.keys)
        } finally {
            server.stop()
        }
    }

    @Test
    fun failedFeedsStillEndInContentWithBannerAndArtistRows() {
        // The server is stopped before use, so the base URL points at a closed port and the feed
        // requests fail.
        val server = StubServer.start().also { it.stop() }
        val state = load(server.baseUrl)
        assertTrue(state.isHomeItemsFetched && state.isHomeArtistsFetched)
        assertEquals("banner artists", state.homeUiItems.joinToString(" ", transform = ::label))
        // Both remaining rows start focus at their first item, index 0.
        assertEquals(mapOf(0 to 0, 1 to 0), state.focusIndexMap)
    }

    @Test
    fun targetUrlOpensTheScreenItNamesWithTheLastSegmentAsId() {
        // A NavHostController needs a lifecycle owner, a ViewModelStore and a Compose navigator
        // before it accepts a graph. The owner is RESUMED, so each navigation takes effect at
        // once.
        val nav = NavHostController(ApplicationProvider.getApplicationContext())
        nav.setLifecycleOwner(object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        })
        nav.setViewModelStore(ViewModelStore())
        nav.navigatorProvider.addNavigator(ComposeNavigator())
        val screens = listOf(
            TorlatroScreens.TorlatroHomeScreenRoute, TorlatroScreens.TorlatroContentScreenRoute, TorlatroScreens.TorlatroPlayListScreenRoute,
            TorlatroScreens.TorlatroCategoryScreenRoute, TorlatroScreens.TorlatroArtistScreenRoute
        )
        // Every route gets an empty composable, and the graph starts at the home route.
        nav.graph = nav.createGraph(screens[0].screenRoute) { screens.forEach { composable(it.screenRoute) {} } }

        // Each triple is a URL, an argument key and the argument expected under it. Triple i must
        // open screens[i + 1], so this order follows the screens list from content onward. A full
        // URL and a bare path both give their last segment as the id.
        listOf(
            Triple("https://t.example/v/c1", "PLAYER_CONTENT_ID", NavArgContent("c1")),
            Triple("/playlists/p1", "PLAYLIST_ID", NavArgPlaylistId("p1")),
            Triple("/categories/3", "CATEGORY_ID", NavArgCategoryId("3")),
            Triple("/artists/a1", "ARTIST_ID", NavArgArtistId("a1")),
        ).forEachIndexed { i, (url, key, arg) ->
            nav.decideWhereToGo(url)
            assertEquals(screens[i + 1].screenRoute, nav.currentDestination?.route)
            assertEquals(arg, nav.getArgs<Parcelable>(key))
        }
        // An unmatched path does not navigate, so the destination stays the artist screen left by
        // the last triple.
        nav.decideWhereToGo("/somewhere/else")
        assertEquals(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute, nav.currentDestination?.route)
    }
}
