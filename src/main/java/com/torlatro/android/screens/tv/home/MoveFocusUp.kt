/*
 * Moves focus one step up from the currently focused element, with no delay.
 */
package com.torlatro.android.screens.tv.home

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

internal fun moveFocusUp(focusManager: FocusManager) {
    focusManager.moveFocus(FocusDirection.Up)
}
