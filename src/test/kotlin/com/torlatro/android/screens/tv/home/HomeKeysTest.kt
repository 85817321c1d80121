package com.torlatro.android.screens.tv.home

import androidx.activity.compose.setContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.Key.Companion.DirectionDown as Down
import androidx.compose.ui.input.key.Key.Companion.DirectionLeft as Left
import androidx.compose.ui.input.key.Key.Companion.DirectionRight as Right
import androidx.compose.ui.input.key.Key.Companion.Enter
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.torlatro.android.AppTest
import com.torlatro.android.R
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenu
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItem
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItemType.HOME
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** TV home under the D-pad. The layout runs right to left: Left goes on, Right goes back and to the menu. */
@OptIn(ExperimentalTestApi::class)
class HomeKeysTest : AppTest(tv = true) {
    private val data get() = server.data

    /** Presses [keys] one by one, giving each its time (a banner page turns in 700 ms). */
    private fun press(keys: List<Key>) = keys.forEach { key ->
        compose.onRoot().performKeyInput { pressKey(key) }
        val end = System.currentTimeMillis() + 800
        waitUntil { System.currentTimeMillis() > end }
    }

    private fun waitForPlayer(title: String) = waitUntil {
        screenTexts().let { t -> data.homeItems.first().name !in t && t.any { it.startsWith(title) } }
    }

    /** Waits for home and for focus, which enters the side menu once the rows are shown. */
    @Before fun home() {
        waitForText(data.homeItems.first().name)
        waitUntil { compose.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun leftAndRightTurnBannerPagesAndEnterOpensTheShownBanner() {
        press(listOf(Left, Left, Left, Right, Enter))
        waitForPlayer(data.findContent(data.banners[1].target.substringAfterLast('/')).title)
    }

    @Test
    fun downMovesThroughRowsAndLeftAlongThem() {
        press(listOf(Left, Down, Down, Left, Enter))
        waitForPlayer(data.findContent(data.findPlaylist(data.homeItems[1].playlist!!).contents[1]).title)
    }

    @Test
    fun rightFromTheFirstItemFocusesTheMenu() {
        // In the menu Down highlights search and Enter opens it.
        press(listOf(Left, Down, Right, Down, Enter))
        waitForText(compose.activity.getString(R.string.search_place_holder))
    }

    @Test
    fun downReachesEveryItemOfALongerMenu() {
        val items = (1..4).map { TorlatroNavBarMenuItem("$it", R.drawable.ic_home, HOME, false) }
        val menu = FocusRequester()
        var chosen: TorlatroNavBarMenuItem? = null
        compose.runOnUiThread { compose.activity.setContent { TorlatroNavBarMenu(items = items, parentFocusRequester = menu) { chosen = it } } }
        compose.waitForIdle()
        compose.runOnUiThread { menu.requestFocus() }
        press(listOf(Down, Down, Down, Enter))
        assertEquals(items.last(), chosen)
    }
}
