/*
 * UI tests of the app shell against the stub server. They drive the TV side menu with key events
 * and the phone bottom bar with clicks. Then they check which screen text appears and which menu
 * item MainViewModel marks as selected. Each test first waits for the first home row's name, so
 * home data has loaded before it navigates.
 */
package com.torlatro.android

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * This text is shown on the search screen; finding it means that screen is open.
 */
private const val SEARCH_CTA = "جستجو"

/** The menu item the shell's view model marks as the current page. */
private fun AppTest.selectedMenuItem(): TorlatroNavBarMenuItemType? {
    val store = compose.activity.viewModelStore
    // The model is read straight from the activity's ViewModelStore; single() fails unless exactly
    // one MainViewModel is stored.
    val model = store.keys().map { store[it] }.filterIsInstance<MainViewModel>().single()
    // The cast throws while the state is not a success state, so call this only after the screen
    // has shown its data.
    val state = (model.uiState.value as BaseUiState.SuccessUiState<MainUiState>).state
    return state.menuItems.singleOrNull { it.isSelected }?.type
}

@OptIn(ExperimentalTestApi::class)
class TvShellTest : AppTest(tv = true) {

    /**
     * The side menu is found as the clickable node carrying this label; once the menu is hidden no
     * such node exists, which later tests rely on.
     */
    private fun menu() = compose.onNode(hasText("خانه") and hasClickAction())

    /** Focuses the menu, moves [steps] items down from the current page's item and chooses. */
    private fun chooseFromMenu(steps: Int) {
        // Home moves focus into its rows 200 ms after they show; the menu is focused after that.
        compose.mainClock.advanceTimeBy(500)
        menu().performSemanticsAction(SemanticsActions.RequestFocus)
        menu().performKeyInput {
            // The first Down takes focus from the rail into its items, at the current page.
            repeat(steps + 1) { pressKey(Key.DirectionDown) }
            pressKey(Key.Enter)
        }
    }

    @Test
    fun sideMenuOpensSearchAndHighlightsIt() {
        waitForText(server.data.homeItems.first().name)
        chooseFromMenu(1)
        waitForText(SEARCH_CTA)
        assertEquals(TorlatroNavBarMenuItemType.SEARCH, selectedMenuItem())
    }

    @Test
    fun sideMenuOpensTheProfileWhichHidesTheMenuForAGuest() {
        waitForText(server.data.homeItems.first().name)
        // A guest's profile is the QR login, shown without the menu.
        chooseFromMenu(2)
        waitForText(compose.activity.getString(R.string.scan_qr_code_label))
        assertEquals(TorlatroNavBarMenuItemType.PROFILE, selectedMenuItem())
        menu().assertDoesNotExist()
    }

    @Test
    fun backOnHomeWithTheMenuShowingFinishesTheApp() {
        waitForText(server.data.homeItems.first().name)
        menu().performSemanticsAction(SemanticsActions.RequestFocus)
        // The back key goes to the activity itself on the UI thread, so the activity's own back
        // handling runs and not just a composable's.
        compose.runOnUiThread {
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        }
        // isFinishing turns true as soon as finish() is called, so the test does not wait for the
        // activity to be destroyed.
        waitUntil { compose.activity.isFinishing }
    }

    @Test
    fun menuIsHiddenOnThePlayer() {
        val video = server.data.contents.first().title
        waitForText(video)
        // Several nodes may carry the title; the first one found is clicked.
        compose.onAllNodesWithText(video)[0].performClick()
        waitUntil { compose.onAllNodes(hasText("خانه") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
    }
}

@OptIn(ExperimentalTestApi::class)
class TvShellLoggedInTest : AppTest(tv = true, loginPhone = "09120000002") {

    @Test
    fun profileOfALoggedInUserKeepsTheMenu() {
        waitForText(server.data.homeItems.first().name)
        val menu = compose.onNode(hasText("خانه") and hasClickAction())
        compose.mainClock.advanceTimeBy(500)
        menu.performSemanticsAction(SemanticsActions.RequestFocus)
        menu.performKeyInput {
            // Three Downs match chooseFromMenu(2): one to enter the items at Home, two more to
            // reach the profile.
            repeat(3) { pressKey(Key.DirectionDown) }
            pressKey(Key.Enter)
        }
        // The selection is polled until it is PROFILE. The favorites title then shows the
        // logged-in profile screen, not the guest's QR screen.
        waitUntil { selectedMenuItem() == TorlatroNavBarMenuItemType.PROFILE }
        waitForText(compose.activity.getString(R.string.my_favorites_title))
        menu.assertExists()
    }
}

class PhoneShellTest : AppTest(tv = false) {

    /** The bottom bar's three icons (home, search, profile): the last clickable nodes. */
    private fun barItem(index: Int) =
        compose.onAllNodes(hasClickAction()).let { it[it.fetchSemanticsNodes().size - 3 + index] }

    @Test
    fun bottomBarOpensEachScreenAndHighlightsItsItem() {
        waitForText(server.data.homeItems.first().name)
        // barItem counts back three from the last clickable node, so indexes 0 to 2 map to the bar
        // only while it holds the last three clickable nodes.
        barItem(1).performClick()
        waitForText(SEARCH_CTA)
        assertEquals(TorlatroNavBarMenuItemType.SEARCH, selectedMenuItem())

        barItem(2).performClick()
        waitForText(compose.activity.getString(R.string.enter_your_phone_number))
        assertEquals(TorlatroNavBarMenuItemType.PROFILE, selectedMenuItem())
        // A recreated screen (a rotation) keeps its view model, and the menu its selection.
        compose.activityRule.scenario.recreate()
        waitForText(compose.activity.getString(R.string.enter_your_phone_number))
        assertEquals(TorlatroNavBarMenuItemType.PROFILE, selectedMenuItem())

        barItem(0).performClick()
        waitForText(server.data.homeItems.first().name)
        assertEquals(TorlatroNavBarMenuItemType.HOME, selectedMenuItem())
        // The search button's text being gone shows that the search screen was left, not kept
        // under the home screen.
        assertTrue(compose.onAllNodesWithText(SEARCH_CTA).fetchSemanticsNodes().isEmpty())
    }
}
