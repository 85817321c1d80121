package com.torlatro.android.screens.tv.home

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import coil.ImageLoader
import com.torlatro.android.AppTest
import com.torlatro.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home screen's jobs through the real app, once on TV and once on the phone. */
@OptIn(ExperimentalTestApi::class)
@RunWith(ParameterizedRobolectricTestRunner::class)
class HomeJobsTest(tv: Boolean) : AppTest(tv) {
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "tv={0}")
        fun modes() = listOf(arrayOf<Any>(true), arrayOf<Any>(false))
    }

    private val data get() = server.data
    private fun text(id: Int) = compose.activity.getString(id)

    /** Waits for home, then scrolls its list to the row titled [title] and returns the texts after it. */
    private fun row(title: String): List<String> {
        waitForText(data.homeItems.first().name)
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(title))
        return screenTexts().let { it.drop(it.lastIndexOf(title) + 1) }
    }

    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performScrollTo().performClick()

    /** Waits until every one of [texts] stands in some text on screen. */
    private fun waitForScreen(vararg texts: String) = waitUntil { screenTexts().let { t -> texts.all { s -> t.any { s in it } } } }

    @Test
    fun homeShowsBannersRowsArtistsAndPlaylists() {
        for (r in data.homeItems) {
            val first = (data.homeItem(r)["contents"] as List<*>).first() as Map<*, *>
            assertTrue(r.name, first["title"] in row(r.name))
        }
        val banner = data.img("banner-${data.banners.first().id}")
        // Back to the top, where the banner is; the clock runs so that it is laid out and loads.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)
        waitUntil {
            compose.mainClock.advanceTimeBy(100)
            GlobalContext.get().get<ImageLoader>().memoryCache!!.keys.any { it.key == banner }
        }
        assertEquals(data.artists.map { it.name }, row(text(R.string.best_artists_label)).take(data.artists.size))
        assertEquals(data.playlists.map { it.name }, row(text(R.string.popular_playlists_label)).take(data.playlists.size))
    }

    @Test
    fun videoCardOpensThePlayerWithThatContent() {
        val card = data.findContent(data.findPlaylist(data.homeItems.first().playlist!!).contents[1])
        row(data.homeItems.first().name)
        click(card.title)
        // The player shows the title (on TV with the artist); the home rows are gone.
        waitUntil { screenTexts().let { t -> data.homeItems.first().name !in t && t.any { it.startsWith(card.title) } } }
    }

    @Test
    fun playlistCardOpensThePlaylistScreen() {
        val p = data.playlists.first { it.name !in data.homeItems.map { r -> r.name } }
        row(text(R.string.popular_playlists_label))
        click(p.name)
        waitForScreen(text(R.string.follow_label), p.name)
    }

    @Test
    fun artistOpensTheArtistScreen() {
        // An artist whose name no card after the artists row carries, so the last such text is its card.
        val a = data.findArtist("ostad-nava")
        row(text(R.string.best_artists_label))
        click(a.name)
        waitForScreen(a.about!!.removePrefix("<p>").removeSuffix("</p>"))
    }

    @Test
    fun rowSeeMoreGoesWhereItsUrlSays() {
        val r = data.homeItems.last()
        val cards = data.contents.filter { it.category == r.category }
        row(r.name)
        // The row's last entry (after a leading spacer on TV) is its see-more card.
        compose.onAllNodes(hasScrollToIndexAction() and hasAnyDescendant(hasText(cards.first().title))).onLast()
            .performScrollToIndex(cards.size + 1)
        click(text(R.string.see_more))
        waitForScreen(text(R.string.follow_cta), data.playlistsOf(data.findCategory("${r.category}")).first().name)
    }

    @Test
    fun bannerGoesWhereItsUrlSays() {
        waitForText(data.homeItems.first().name)
        // The banner is the first clickable without text.
        compose.onAllNodes(hasClickAction() and !hasAnyDescendant(hasText("", substring = true))).onFirst().performClick()
        waitForScreen(text(R.string.follow_label), data.findPlaylist(data.banners.first().target.substringAfterLast('/')).name)
    }

    @Test
    fun backHomeLeavesOneServiceConnection() {
        val p = data.playlists.first { it.name !in data.homeItems.map { r -> r.name } }
        repeat(2) {
            row(text(R.string.popular_playlists_label))
            click(p.name)
            waitForScreen(text(R.string.follow_label), p.name)
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        }
        waitForText(data.homeItems.first().name)
        assertTrue(shadowOf(compose.activity.application).boundServiceConnections.size <= 1)
    }
}
