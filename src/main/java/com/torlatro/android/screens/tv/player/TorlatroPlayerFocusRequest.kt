/*
 * Suspends until the given player focus requester has taken focus through safeRequestFocus.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.ui.focus.FocusRequester
import com.torlatro.android.ext.safeRequestFocus

suspend fun focusPlayer(playerFocusRequester: FocusRequester){
    playerFocusRequester.safeRequestFocus()
}
