package com.torlatro.android.screens.tv.home

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.delay

/**
 * Suspends the caller for 100 ms, then makes one left focus move.
 */
suspend fun moveFocusLeftAfterDelay(focusManager: FocusManager) {
    // Wait briefly before moving the focus.
    delay(100)

    // Move the focus left.
    focusManager.moveFocus(FocusDirection.Left)
}
