/*
 * Drives the on-screen keyboard through Compose and checks which callback each key or focus move
 * fires. Every callback appends a label to one list, and each test compares that list with the
 * expected order. The host activity rule wraps the Compose rule, so the activity is set up before
 * any content is shown.
 */
package com.torlatro.android.keyboard

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.torlatro.android.composeHostActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Rule tests need no app start: a plain Application hosts them.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KeyboardComponentTest {

    /**
     * The rule with order 0 is the outer one, so it is set up before the Compose rule below.
     */
    @get:Rule(order = 0)
    val hostActivity = composeHostActivity()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    /**
     * Callbacks are recorded here in the order they fire. JUnit creates a new instance for each
     * test, so the list starts empty.
     */
    private val pressed = mutableListOf<String>()

    /**
     * A letter key passes its letter. The other callbacks record fixed labels, so the assertions
     * can tell them apart.
     */
    private fun showKeyboard() = rule.setContent {
        KeyboardComponent(
            enabled = true,
            onTopFocusDone = { pressed += "top" },
            onKeyPressed = { pressed += it },
            onBackspacePressed = { pressed += "backspace" },
            onEnterPressed = { pressed += "enter" },
            onSpacePressed = { pressed += "space" },
            onMoveRight = { pressed += "moveRight" },
        )
    }

    @Test
    fun keysSendTheirLetterAndTheSpaceAndBackspaceKeysTheirActions() {
        showKeyboard()
        // A letter key reports its letter, the space key reports "space" and "⌫" reports
        // "backspace", in that order.
        rule.onNodeWithText("ب").performClick()
        rule.onNodeWithText("فاصله").performClick()
        rule.onNodeWithText("⌫").performClick()
        assertEquals(listOf("ب", "space", "backspace"), pressed)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun rightFromTheRowsEdgeKeyAndUpFromTheTopRowLeaveTheKeyboard() {
        showKeyboard()
        // The first key ("آ") takes focus when the keyboard appears.
        rule.onNodeWithText("آ").performKeyInput { pressKey(Key.DirectionRight) }
        // This lets focus settle on the next key before the next key press is sent to it.
        rule.waitForIdle()
        // Right from a key that is not the row's edge stays inside the keyboard.
        rule.onNodeWithText("ب").performKeyInput { pressKey(Key.DirectionRight) }
        rule.waitForIdle()
        // Up from a top-row key leaves the keyboard through onTopFocusDone.
        rule.onNodeWithText("پ").performKeyInput { pressKey(Key.DirectionUp) }
        // Only one "moveRight" is recorded: the first right press left the keyboard, and the
        // second stayed inside it.
        assertEquals(listOf("moveRight", "top"), pressed)
    }
}
