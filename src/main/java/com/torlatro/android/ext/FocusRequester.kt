/*
 * Requests focus, catching and printing any exception, with an optional single delayed retry.
 */
package com.torlatro.android.ext

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun FocusRequester.safeRequestFocus(
    tryAgain: Boolean = false,
    delayTryAgain: Long = 200L,
    coroutineScope: CoroutineScope? = null
) {
    try {
        this.requestFocus()
    } catch (e: Exception) {
        e.printStackTrace()
        if (tryAgain && coroutineScope != null) {
            coroutineScope.launch {
                delay(delayTryAgain)
                // Uses the defaults, so tryAgain is false and a second failure is only printed,
                // not retried.
                safeRequestFocus()
            }
        }
    }
}
