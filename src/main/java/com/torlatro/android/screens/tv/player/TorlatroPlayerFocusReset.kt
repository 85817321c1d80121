/*
 * After a short delay, moves focus back to the player controls by resetting both shared focus
 * indices and requesting focus on the matching requesters.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import com.torlatro.android.ext.safeRequestFocus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun resetFocusAfterDelay(
    verticalFocusRequestList: List<FocusRequester>,
    controllerFocusRequesterList: List<FocusRequester>,
    currentVerticalFocusIndex: MutableIntState,
    currentFocusIndex: MutableIntState
) = try {
    // Focus moves only after 200 ms. Cancellation during the wait is passed on to the caller.
    delay(200)
    try {
        // The indices are written before focus is requested, so state holders already show
        // vertical row 2 and horizontal slot 0 when the requests run.
        currentVerticalFocusIndex.intValue = 2
        currentFocusIndex.intValue = 0
        // Both lists are indexed with the freshly set horizontal index 0, so an empty list throws
        // here; the surrounding catch swallows that exception.
        verticalFocusRequestList[currentFocusIndex.intValue].safeRequestFocus()
        controllerFocusRequesterList[currentFocusIndex.intValue].safeRequestFocus()
    } catch (e: Exception) {
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
}
