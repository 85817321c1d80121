package com.torlatro.android.screens.tv.search

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torlatro.android.AppTest
import com.torlatro.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Search on the phone: the bottom bar opens it, the text field takes the query. */
class SearchPhoneJobsTest : AppTest(tv = false) {

    private fun text(id: Int) = compose.activity.getString(id)

    /** The clickable icons (no text) in the top or the bottom half of the screen. */
    private fun icons(top: Boolean) = compose.onRoot().fetchSemanticsNode().boundsInRoot.height.let { h ->
        compose.onAllNodes(hasClickAction() and !hasSetTextAction() and SemanticsMatcher("icon") {
            SemanticsProperties.Text !in it.config && (it.boundsInRoot.center.y < h / 2) == top
        })
    }

    private fun field() = compose.onNode(hasSetTextAction())

    private fun query() = field().fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    private fun search(query: String) {
        waitForText(server.data.homeItems.first().name)
        // The bottom bar's middle icon is search.
        icons(top = false)[1].performClick()
        waitForText(server.data.categories.last().title, substring = false)
        field().performTextInput(query)
        compose.onNodeWithText(text(R.string.search_cta_label)).performClick()
    }

    private fun back() {
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText(text(R.string.artists_label))
    }

    private fun open(result: String, shows: String) {
        compose.onAllNodesWithText(result, useUnmergedTree = true).onLast().performClick()
        waitForText(shows)
    }

    @Test
    fun queryShowsResultsAndTheClearIconReturnsToTheCategories() {
        search("را")
        waitForText("باران بهاری")
        assertTrue(screenTexts().containsAll(listOf("سارا راد", "روز بارانی", text(R.string.artists_label))))
        // The field's icon is the clear icon while there is a query.
        icons(top = true)[0].performClick()
        waitForText(server.data.categories.last().title, substring = false)
        assertFalse("باران بهاری" in screenTexts())
        assertEquals("", query())
    }

    @Test
    fun resultsOpenTheArtistPlaylistAndPlayerScreens() {
        search("را")
        waitForText("باران بهاری")
        open("سارا راد", "خواننده‌ی پاپ از تهران") // the artist card (after the videos): its about text
        back()
        open("روز بارانی", text(R.string.follow_label))
        back()
        open("باران بهاری", "ترانه‌ای برای بهار") // the video's about text on the player
    }

    @Test
    fun aQueryWithNoMatchShowsNotFoundAndClearsTheQuery() {
        search("ظظظ")
        waitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.not_found_search) }
        compose.waitForIdle()
        assertEquals("", query())
        assertEquals(server.data.categories.map { it.title }, screenTexts().filter { t -> server.data.categories.any { it.title == t } })
    }
}
