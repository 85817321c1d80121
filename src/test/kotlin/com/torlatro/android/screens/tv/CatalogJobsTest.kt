package com.torlatro.android.screens.tv

import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.text.TextLayoutResult
import com.torlatro.android.AppTest
import com.torlatro.android.R
import com.torlatro.android.settle
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.network.models.AuthTokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/**
 * Taps the last node showing [text] (the one further down or along, e.g. in a later row), once the
 * app's requests have come back (a follow tapped while its lookup is out races with the lookup).
 */
private fun AppTest.tap(text: String) {
    waitForText(text, substring = false)
    settle()
    compose.waitForIdle()
    compose.onAllNodesWithText(text, useUnmergedTree = true).onLast().performClick()
}

/** The clickables with no text: play buttons, the retry icon, the phone's bottom bar. */
private fun AppTest.icons() = compose.onAllNodes(
    hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config }
)

/** Scrolls the screen down to [text] once it is there (e.g. the row titled so). */
private fun AppTest.scrollTo(text: String) = waitUntil {
    runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
}

/** A category row's title as the screen formats it with the category's title. */
private fun AppTest.rowTitle(id: Int, category: String) = String.format(compose.activity.getString(id), category)

/** Logs a user in as the app would store it, returning the server's user. */
private fun AppTest.login(phone: String) = AppTest.server.issueToken(phone).let {
    GlobalContext.get().get<SharedPrefHelper>().saveObject("AuthTokenResponse", AuthTokenResponse(it, 3600))
    AppTest.server.userOf(it)!!
}

/** Category, artist and playlist on TV: each screen's rows, cards, follow and play. */
@OptIn(ExperimentalTestApi::class)
class CatalogTvJobsTest : AppTest(tv = true) {

    private fun press(vararg codes: Int) = codes.forEach { code ->
        compose.runOnUiThread {
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        compose.waitForIdle()
    }

    @Test
    fun categoryFromAHomeLinkShowsItsRowsAndACardOpensItsScreen() {
        scrollTo("راک")
        // The row's last card, "more", opens the row's link (/categories/3).
        val row = hasScrollToNodeAction() and hasAnyDescendant(hasText("آتش"))
        val more = hasText("بیشتر") and hasAnyAncestor(row)
        waitUntil {
            runCatching { compose.onAllNodes(row).onLast().performScrollToNode(hasText("بیشتر")) }
            compose.onAllNodes(more).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodes(more).onLast().performClick()
        // The banner with its follow button and the best contents, then the playlists and artists.
        waitForText("جاده")
        assertTrue(screenTexts().containsAll(listOf("دنبال کردن", "شب‌های راک")))
        scrollTo(rowTitle(R.string.category_artists_carousel_title, "راک"))
        assertTrue(screenTexts().containsAll(listOf(rowTitle(R.string.category_playlist_carousel_title, "راک"), "شب‌های راک", "گروه تندر")))
        tap("کیان مهر")
        waitForText("آهنگساز و خواننده")
    }

    @Test
    fun artistFollowTogglesOnTheServerAndPlayOpensTheFirstBestContent() {
        val user = login("09129900011")
        scrollTo("بهترین هنرمندان")
        tap("استاد نوا")
        waitForText("نوازنده‌ی نی")
        tap("دنبال کردن")
        waitForText("حذف")
        assertTrue(server.data.wished(user, "artists", "ostad-nava"))
        // The play button has the focus since the screen opened.
        compose.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        waitForText("بیداد - استاد نوا")
    }

    @Test
    fun playlistFollowTogglesOnTheServerAndPlayOpensTheFirstVideo() {
        val user = login("09129900012")
        scrollTo("پلی‌لیست‌های محبوب")
        tap("روز بارانی")
        waitForText("باران پاییزی")
        tap("دنبال کنید")
        waitForText("حذف")
        assertTrue(server.data.wished(user, "channels", "rainy-day"))
        icons().onFirst().performClick() // play
        waitForText("باران بهاری - سارا راد")
    }

    @Test
    fun artistSeeMoreLabelIsVisible() {
        scrollTo("بهترین هنرمندان")
        tap("استاد نوا")
        val label = compose.activity.getString(R.string.see_more_artist)
        waitForText(label)
        val layout = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(label).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        assertEquals(Color.White, layout[0].layoutInput.style.color)
    }

    @Test
    fun playlistFollowKeepsTheFocusOnTheFollowButton() {
        login("09129900013")
        scrollTo("پلی‌لیست‌های محبوب")
        tap("روز بارانی")
        waitForText("باران پاییزی")
        compose.mainClock.advanceTimeBy(500)
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER) // the play button, the follow button, follow
        waitForText("حذف")
        compose.mainClock.advanceTimeBy(500)
        compose.onNode(isFocused() and hasText("حذف")).assertExists()
    }
}

/** Category, artist and playlist on the phone: login and back, retry, a user's own playlist. */
class CatalogPhoneJobsTest : AppTest(tv = false) {

    private fun type(text: String) {
        waitUntil { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(text)
    }

    @Test
    fun categoryFollowSendsAGuestToLoginWhichReturnsToTheCategoryThenToggles() {
        val phone = "09129900021"
        scrollTo("راک")
        tap("بیشتر")
        waitForText(rowTitle(R.string.category_artists_carousel_title, "راک"))
        tap("دنبال کردن")
        type(phone)
        tap("دریافت کد")
        waitForText("تأیید")
        type(server.lastCode(phone)!!)
        tap("تأیید")
        waitForText(rowTitle(R.string.category_artists_carousel_title, "راک"))
        tap("دنبال کردن")
        waitForText("حذف")
        assertTrue(server.data.wished(server.data.userFor(phone), "categories", "3"))
    }

    @Test
    fun artistRetriesAfterAnErrorShowsAboutPlaylistsAndMoviesAndSendsAGuestToLogin() {
        scrollTo("بهترین هنرمندان")
        // The server loses the artist until the user retries.
        val artists = server.data.artists as MutableList
        val sara = synchronized(server) { artists.removeAt(0) }
        try {
            tap("سارا راد")
            waitUntil { icons().fetchSemanticsNodes().size == 4 } // the retry icon and the bottom bar's three
        } finally {
            synchronized(server) { artists.add(0, sara) }
        }
        icons().onFirst().performClick()
        waitForText("خواننده‌ی پاپ از تهران.")
        assertTrue(screenTexts().containsAll(listOf("سارا راد", "بهترین‌های پاپ", "روز بارانی", "طلوع", "باران بهاری")))
        tap("بیشتر بخوانید")
        tap("کمتر")
        waitForText("بیشتر بخوانید")
        tap("دنبال کردن")
        waitForText("شماره‌ی موبایل خود را وارد کنید")
    }

    @Test
    fun aCategoryTheServerLostEndsItsLoading() {
        scrollTo("راک")
        val categories = server.data.categories as MutableList
        val i = categories.indexOfFirst { it.id == 3 }
        val rock = synchronized(server) { categories.removeAt(i) }
        try {
            tap("بیشتر")
            compose.waitForIdle()
            settle()
        } finally {
            synchronized(server) { categories.add(i, rock) }
        }
        compose.waitForIdle()
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertCountEquals(0)
    }

    @Test
    fun ownPlaylistLoadsThroughTheNumericEndpointsAndATappedVideoOpens() {
        val user = login("09129900023")
        synchronized(server) { server.data.createPlaylist(user, "لیست من", server.data.findContent("c3")) }
        waitForText(server.data.homeItems.first().name)
        icons().onLast().performClick() // the bottom bar's profile
        tap("لیست من")
        tap("شب‌های تهران")
        waitForText("قدم زدن در شهر.")
    }
}
