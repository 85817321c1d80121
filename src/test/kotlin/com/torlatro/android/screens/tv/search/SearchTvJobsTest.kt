package com.torlatro.android.screens.tv.search

import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.requestFocus
import com.torlatro.android.AppTest
import com.torlatro.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Search on TV: the side menu opens it, the on-screen keyboard types the query by D-pad. */
class SearchTvJobsTest : AppTest(tv = true) {

    private fun press(vararg codes: Int) = codes.forEach { code ->
        compose.runOnUiThread {
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        compose.waitForIdle()
    }

    /** From home: focus the side menu, down to its search item (home is first), OK. */
    private fun openSearch() {
        waitForText(server.data.homeItems.first().name)
        // Home moves focus into its rows 200 ms after its data shows; let that pass first.
        compose.mainClock.advanceTimeBy(500)
        compose.onNode(hasClickAction() and hasText("جست\u200cو\u200cجو", substring = true)).requestFocus()
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        waitForText(server.data.categories.last().title, substring = false)
    }

    @Test
    fun searchShowsTheCategoriesAndOneOpensTheCategoryScreen() {
        openSearch()
        val category = server.data.categories[1]
        compose.onNodeWithText(category.title).performClick()
        // The category screen shows the category's playlists.
        waitForText(server.data.playlistsOf(category).first().name)
    }

    @Test
    fun keyboardQueryShowsResultsAndBackReturnsToTheCategories() {
        openSearch()
        // RTL: "آ" (focused first) is the top row's right end; the last row runs ه ی ⌫ فاصله leftwards.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER) // ر
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER) // آ, typed as ا after a letter
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT)
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER) // space
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER) // backspace
        assertEquals("را", screenTexts().first())
        // Up from the top row reaches the search button.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        waitForText("باران بهاری")
        val results = screenTexts()
        assertTrue(results.containsAll(listOf("سارا راد", "روز بارانی", "شب‌های تهران")))
        assertFalse(server.data.categories.last().title in results)

        press(KEYCODE_BACK)
        waitForText(server.data.categories.last().title, substring = false)
        assertFalse("باران بهاری" in screenTexts())
    }

    @Test
    fun rightFromTheSearchButtonFocusesTheSearchBox() {
        openSearch()
        press(KEYCODE_DPAD_UP) // from the keyboard's top row to the search button
        press(KEYCODE_DPAD_RIGHT)
        val box = hasAnyDescendant(hasText(compose.activity.getString(R.string.search_place_holder)))
        compose.onNode(isFocused() and box, useUnmergedTree = true).assertExists()
    }
}
