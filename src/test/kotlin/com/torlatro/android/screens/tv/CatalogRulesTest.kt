/*
 * Checks the category, artist and playlist view models against the test server, without any UI.
 * Each test starts Koin with only the network, repository and preference modules, and builds its
 * view models by hand from those instances. A user is logged in by storing a token the server
 * issued; without one the user is a guest. After the calls, settle() is called before state is
 * read.
 */
package com.torlatro.android.screens.tv

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.torlatro.android.AppTest
import com.torlatro.android.settle
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.helper.sharedPrefHelperModule
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.di.networkModule
import com.torlatro.android.network.apis.ArtistApi
import com.torlatro.android.network.apis.CategoryApi
import com.torlatro.android.network.models.AuthTokenResponse
import com.torlatro.android.network.repository.ArtistRepository
import com.torlatro.android.network.repository.ArtistRepositoryImpl
import com.torlatro.android.network.repository.CategoryRepository
import com.torlatro.android.network.repository.CategoryRepositoryImpl
import com.torlatro.android.network.repository.ContentRepository
import com.torlatro.android.network.repository.PlaylistRepository
import com.torlatro.android.network.repository.ProfileRepository
import com.torlatro.android.network.repository.di.repositoryModule
import com.torlatro.android.screens.tv.artist.TorlatroArtistUiEvent
import com.torlatro.android.screens.tv.artist.TorlatroArtistViewModel
import com.torlatro.android.screens.tv.category.TorlatroCategoryUiEvents
import com.torlatro.android.screens.tv.category.TorlatroCategoryViewModel
import com.torlatro.android.screens.tv.playlist.TorlatroPlayListUiEvents
import com.torlatro.android.screens.tv.playlist.TorlatroPlayListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the category, artist and playlist screens rest on: the follow state is the server's
 * answer, guests are sent to login, numeric playlist ids are the user's own playlists.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogRulesTest {

    /**
     * Every test uses this one shared server. Each test logs in with its own phone number, so
     * follows made in one test do not show up in another.
     */
    private val server = AppTest.server
    /**
     * The reified type lets Koin resolve the instance from the expected type at each call site.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    @Before
    fun setUp() {
        // The plain Application in @Config starts nothing, so this context is the only one the
        // view models draw from.
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(networkModule, repositoryModule, sharedPrefHelperModule)
        }
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * The token is stored under the same key and shape the app's own login uses.
     */
    private fun login(phone: String) = get<SharedPrefHelper>()
        .saveObject("AuthTokenResponse", AuthTokenResponse(server.issueToken(phone), 3600))

    /**
     * Returns null while the model is loading or has failed, so the assertions can tell a success
     * from the other states.
     */
    private fun <S> BaseViewModel<S, *>.state(): S? = (uiState.value as? BaseUiState.SuccessUiState<S>)?.state

    /**
     * The collector is launched on Unconfined, so it is attached before this returns. Events sent
     * afterwards are appended to the list that is returned.
     */
    private fun <E> BaseViewModel<*, E>.sentEvents() = mutableListOf<E>().also { list ->
        CoroutineScope(Dispatchers.Unconfined).launch { events.collect { list += it } }
    }

    @Test
    fun categoryFollowIsTheServersAnswer() {
        login("09129900001")
        val categories = get<CategoryRepository>()
        // This follows category 2 on the server before the model loads. isFavorite can then only
        // be true if it was read from the server.
        runBlocking { categories.toggleWishCategory("2") }
        val model = TorlatroCategoryViewModel(get(), get())
        model.initCategory("2")
        settle()
        assertEquals("سنتی", model.state()?.category?.title)
        assertTrue(model.state()!!.isFavorite)

        // Unfollowed elsewhere: this toggle follows again, as the server answers.
        runBlocking { categories.toggleWishCategory("2") }
        // Before this call the model still holds true while the server holds false. A local flip
        // would give false; the server's answer to the toggle gives true, and that is what the
        // test expects.
        model.toggleWishCategory("2")
        settle()
        assertTrue(model.state()!!.isFavorite)
    }

    @Test
    fun guestsAreSentToLogin() {
        val category = TorlatroCategoryViewModel(get(), get())
        val artist = TorlatroArtistViewModel(get(), get())
        val playlist = TorlatroPlayListViewModel(get(), get(), get())
        // The collectors are attached before the toggles, so each NavigateToLogin is caught. Each
        // list must hold exactly one event.
        val sent = listOf(category.sentEvents(), artist.sentEvents(), playlist.sentEvents())
        category.toggleWishCategory("1")
        artist.toggleWishList("sara-rad")
        playlist.toggleWishlist()
        settle()
        assertEquals(
            listOf(
                listOf(TorlatroCategoryUiEvents.NavigateToLogin),
                listOf(TorlatroArtistUiEvent.NavigateToLogin),
                listOf(TorlatroPlayListUiEvents.NavigateToLogin)
            ),
            sent
        )
    }

    @Test
    fun artistFollowTogglesForAUserAndAFailedLoadIsAnError() {
        login("09129900002")
        val model = TorlatroArtistViewModel(get(), get())
        model.initData("kian-mehr")
        settle()
        assertEquals("کیان مهر", model.state()?.artist?.name)
        assertFalse(model.state()!!.isFavorite)
        // Toggling follows the artist. The repository check confirms that the server records the
        // follow too.
        model.toggleWishList("kian-mehr")
        settle()
        assertTrue(model.state()!!.isFavorite)
        assertEquals(TorlatroResult.Success(true), runBlocking { get<ArtistRepository>().getWishArtist("kian-mehr") })

        // There is no artist "nobody" on the server, so the load ends in an error state.
        model.initData("nobody")
        settle()
        assertTrue(model.uiState.value is BaseUiState.ErrorUiState)
    }

    @Test
    fun numericPlaylistIdsAreTheUsersOwnAndCatalogueIdsCheckTheFollow() {
        login("09129900003")
        runBlocking {
            // This gives the user exactly one playlist of their own, holding c5, and follows the
            // catalogue playlist "rainy-day".
            get<ContentRepository>().createPlaylistAndAddContent("c5", "My list")
            get<PlaylistRepository>().toggleWishPlaylist("rainy-day")
        }
        // single() requires exactly one playlist in the profile, and its id is the numeric one the
        // model is then given.
        val own = (runBlocking { get<ProfileRepository>().getUserProfile() } as TorlatroResult.Success)
            .data.playlists!!.single().playlistId!!

        val mine = TorlatroPlayListViewModel(get(), get(), get())
        mine.initData(own)
        settle()
        assertTrue(mine.state()!!.userPlaylist)
        assertEquals(listOf("c5"), mine.state()!!.channel!!.contents!!.map { it.id })

        val catalogue = TorlatroPlayListViewModel(get(), get(), get())
        // The id "rainy-day" is not numeric, so this takes the catalogue path. Its follow check
        // reflects the follow made above.
        catalogue.initData("rainy-day")
        settle()
        assertFalse(catalogue.state()!!.userPlaylist)
        assertTrue(catalogue.state()!!.isFavorite)
    }

    @Test
    fun failedLoadsEndTheLoadingWithAnError() {
        val category = TorlatroCategoryViewModel(get(), get())
        // Category "999" and playlist "no-such-list" do not exist on the server, so both loads
        // must fail.
        category.initCategory("999")
        val playlist = TorlatroPlayListViewModel(get(), get(), get())
        playlist.initData("no-such-list")
        // The category and its playlists load, then the artists request fails.
        val categories = get<CategoryApi>()
        // Delegating to the real API keeps every call but fetchCategoryArtists. Only that call
        // throws, so the failure comes after the calls that succeed.
        val noArtists = TorlatroCategoryViewModel(CategoryRepositoryImpl(object : CategoryApi by categories {
            override suspend fun fetchCategoryArtists(categoryId: String, page: Int?) = error("down")
        }), get())
        noArtists.initCategory("3")
        settle()
        listOf(category, playlist, noArtists).forEach { assertTrue(it.uiState.value is BaseUiState.ErrorUiState) }

        // A user's follow check, answered after the channels failed, keeps the error.
        login("09129900004")
        val artists = get<ArtistApi>()
        val artist = TorlatroArtistViewModel(ArtistRepositoryImpl(object : ArtistApi by artists {
            override suspend fun fetchArtistChannels(artistId: String, page: Int?) = error("down")
        }), get())
        // The channels request throws. The follow check for the logged-in user answers later, and
        // the error state must survive it.
        artist.initData("kian-mehr")
        settle()
        assertTrue(artist.uiState.value is BaseUiState.ErrorUiState)
    }
}
