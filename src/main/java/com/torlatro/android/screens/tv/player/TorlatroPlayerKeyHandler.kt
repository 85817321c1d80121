/*
 * Filters Compose key events down to key-down presses and forwards each one, along with the
 * player's shared focus and UI state, to handleKeyEvent. The class implements (KeyEvent) ->
 * Boolean, so an instance can be passed directly where a key listener lambda is expected. Its
 * constructor fields are mutable state holders passed by reference, so handleKeyEvent writes to
 * the same objects the caller holds. Whether a press is consumed is decided downstream.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

class TorlatroPlayerKeyHandler(
    private val showPlayerController: MutableState<Boolean>,
    private val lastInteractionTime: MutableLongState,
    private val torlatroPlayerViewModel: TorlatroPlayerViewModel,
    private val navHostController: NavHostController,
    private val playerFocusRequester: FocusRequester,
    private val infoRequesters: List<FocusRequester>,
    private val errorFocusRequester: FocusRequester,
    private val verticalFocusRequestList: List<FocusRequester>,
    private val coroutineScope: CoroutineScope,
    private val controllerFocusRequesterList: List<FocusRequester>,
    private val playerUiState: MutableState<TorlatroPlayerUiState>,
    private val infoVerticalFocusRequesterIdx: MutableIntState,
    private val isErrorFocused: MutableState<Boolean>,
    private val currentVerticalFocusIndex: MutableIntState,
    private val isPlayerFocused: MutableState<Boolean>,
    private val currentFocusIndex: MutableIntState
) : (KeyEvent) -> Boolean {
    /**
     * Delegates so that callers can either invoke the object or call the named method.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return handleNativeKeyEvent(keyEvent)
    }
    fun handleNativeKeyEvent(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown) {
            if (showPlayerController.value) {
                // Refreshes the wall-clock timestamp only while the controller is visible, so
                // presses made while it is hidden leave the timestamp unchanged.
                lastInteractionTime.longValue = System.currentTimeMillis()
            }
            // The boolean returned from handleKeyEvent is returned unchanged as the consumed flag.
            handleKeyEvent(
                torlatroPlayerViewModel,
                navHostController,
                playerFocusRequester,
                infoRequesters,
                errorFocusRequester,
                verticalFocusRequestList,
                coroutineScope,
                controllerFocusRequesterList,
                playerUiState,
                showPlayerController,
                infoVerticalFocusRequesterIdx,
                isErrorFocused,
                currentVerticalFocusIndex,
                isPlayerFocused,
                lastInteractionTime,
                currentFocusIndex,
                event.key
            )
        } else {
            // Key-up and any other event types are never consumed, which lets them continue to
            // other handlers.
            false
        }
    }
}
