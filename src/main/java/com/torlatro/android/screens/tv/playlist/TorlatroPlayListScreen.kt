/*
 * Shows one playlist loaded by id through the view model: a large panel with play and follow
 * buttons, and a 400 dp vertical carousel of the playlist's contents on the right. View-model
 * state is copied into local state on each recomposition, and a spinner that holds focus replaces
 * the content while loading. Key presses are caught in preview on the outer box, which steers
 * focus between the play button, the carousel and the onMenuFocus callback. The key handler tracks
 * where it last sent focus in currentFocus. Navigation to login or content always stores arguments
 * with putArgs before calling navigate.
 */
package com.torlatro.android.screens.tv.playlist

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ext.safeRequestFocus
import com.torlatro.android.ui.tv.components.ListDirection
import com.torlatro.android.ui.tv.components.TorlatroBigPlayListComponent
import com.torlatro.android.ui.tv.components.TorlatroCarouselComponent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * A null id, or a null playlistId inside it, becomes an empty string when passed to initData.
 */
@Composable
fun TorlatroPlayListScreen(
    model: TorlatroPlayListViewModel = koinViewModel(),
    id: NavArgPlaylistId?,
    navController: NavController,
    onMenuFocus: () -> Unit,
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    val playButtonFocusRequester = remember { FocusRequester() }
    val followButtonFocusRequester = remember { FocusRequester() }
    // This changes only in the key handler and in the carousel's onGridItemFocused callback, not
    // on real focus changes, so it can differ from where focus actually is.
    var currentFocus by remember { mutableStateOf(FocusState.PLAYLIST) }
    // This is updated only from a SuccessUiState. It is remembered so the last loaded channel is
    // still available after later loading or error states.
    var state by remember { mutableStateOf(TorlatroPlayListUiState()) }
    var isLoading by remember { mutableStateOf(false) }
    // This is set by the big component's onButtonFocused callback and read by the Up-key handling
    // below.
    var isPlayButtonFocused by remember { mutableStateOf(false) }
    // This is attached to the loading box so focus can be kept inside the screen while the spinner
    // shows.
    val focusRequester = remember { FocusRequester() }
    // This runs once when the screen enters composition. It starts a load only if no channel is
    // held yet.
    LaunchedEffect(Unit) {
        if (state.channel == null) {
            model.initData(id?.playlistId.orEmpty())
        } else {
            focusManager.moveFocus(FocusDirection.Left)
        }
    }

    // One-off events are handled here rather than through uiState, so each navigation runs once.
    // NavigateToLogin is the only event handled.
    model.events.collectAsEffect {
        when (it) {
            TorlatroPlayListUiEvents.NavigateToLogin -> {
                // The argument is stored under this key before navigating so that the profile
                // destination can read it.
                navController.putArgs(
                    "LOGIN_NAV_UP",
                    NavArgProfile(true)
                )
                navController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }
        }
    }
    // Success, loading and error change local state; an error ends loading and keeps the last
    // channel.
    when (uiState) {
        is BaseUiState.SuccessUiState -> {
            isLoading = false
            // The generic parameter is erased at runtime, so this cast checks only the
            // SuccessUiState class.
            state = (uiState as BaseUiState.SuccessUiState<TorlatroPlayListUiState>).state
        }

        is BaseUiState.LoadingUiState -> {
            isLoading = true
        }

        is BaseUiState.ErrorUiState -> isLoading = false

        else -> {}
    }
    // onPreviewKeyEvent sees keys before the focused child does. Returning true here keeps the
    // buttons and carousel from receiving that key.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent {
                if (isLoading) {
                    // While loading every key is consumed; only Back leaves the screen
                    if (it.type == KeyEventType.KeyDown && it.key == Key.Back) {
                        // While loading, Back uses navigateUp, but once loaded it uses
                        // popBackStack.
                        navController.navigateUp()
                    }
                    true
                } else {
                    // Key-up events and unhandled keys return false, so the focused child still
                    // handles them.
                    if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {
                            Key.DirectionUp -> {
                                // Up is taken over only while the play button reports focus.
                                // Otherwise it falls through to normal traversal.
                                if (isPlayButtonFocused) {
                                    focusManager.moveFocus(FocusDirection.Left)
                                    true
                                } else {
                                    false
                                }
                            }

                            Key.DirectionLeft -> {
                                when (currentFocus) {
                                    // From NONE, Left jumps straight to the play button instead of
                                    // moving focus.
                                    FocusState.NONE -> {
                                        playButtonFocusRequester.requestFocus()
                                        true
                                    }

                                    else -> {
                                        currentFocus = FocusState.PLAYLIST
                                        // The focus move is launched in the composition scope, so
                                        // it runs after this handler returns rather than inside
                                        // it. The handler still reports the key as consumed.
                                        coroutineScope.launch {
                                            focusManager.moveFocus(FocusDirection.Left)
                                        }
                                        true
                                    }
                                }

                            }

                            Key.DirectionRight -> {
                                when (currentFocus) {
                                    FocusState.PLAYLIST -> {
                                        // This matches showPlayButton. For example, a channel with
                                        // contents = emptyList() gives false, so Right goes to
                                        // onMenuFocus instead of a play button that is not shown.
                                        val hasPlaylist = state.channel != null &&
                                            state.channel!!.contents != null &&
                                            state.channel!!.contents!!.isNotEmpty()

                                        when {
                                            hasPlaylist -> {
                                                playButtonFocusRequester.safeRequestFocus()
                                                // currentFocus is set even though the result of
                                                // safeRequestFocus is not checked.
                                                currentFocus = FocusState.PLAY_BUTTON
                                            }

                                            else -> onMenuFocus()
                                        }

                                        true
                                    }

                                    else -> {
                                        // From any state other than PLAYLIST, Right resets the
                                        // state, then moves focus right and calls onMenuFocus in
                                        // that order.
                                        currentFocus = FocusState.PLAYLIST
                                        coroutineScope.launch {
                                            focusManager.moveFocus(FocusDirection.Right)
                                            onMenuFocus()
                                        }
                                        true
                                    }
                                }


                            }

                            Key.Back -> {
                                // Back is consumed in both branches, so no child ever sees it.
                                navController.popBackStack()
                                true
                            }

                            else -> false
                        }
                    } else {
                        false
                    }
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        when {
            isLoading -> {
                // The loading branch takes priority, so the spinner replaces the content even when
                // a channel from an earlier success is still held.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .focusable()
                        .fillMaxSize()
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(48.dp),
                        color = Color.White
                    )
                    // This is called on every composition of the loading branch, so focus is
                    // pulled back to the spinner box while loading continues.
                    focusRequester.safeRequestFocus()
                }
            }

            state.channel != null -> {
                // Once each time a channel is shown, not on every recomposition.
                LaunchedEffect(state.channel) {
                    // The focus move waits 100 ms after the channel appears before it runs.
                    delay(100)
                    focusManager.moveFocus(FocusDirection.Left)
                }

                // The play button is shown through showPlayButton using the same rule as the
                // Right-key check.
                TorlatroBigPlayListComponent(
                    modifier = Modifier.align(Alignment.TopStart),
                    data = state.channel!!,
                    isFollowed = state.isFavorite,
                    playButtonFocusRequester = playButtonFocusRequester,
                    followedButtonFocusRequester = followButtonFocusRequester,
                    hideFollowButton = state.userPlaylist,
                    showPlayButton = state.channel != null && state.channel!!.contents != null && state.channel!!.contents!!.isNotEmpty(),
                    onPlayClicked = {

                        val params = buildMap<String, String> {
                            // Analytics receive the playlist's own id and name.
                            put("id", it.id.toString())
                            put("name", it.name)
                        }
                        AppMetricaAnalytic.logEvent(
                            "On Playlist Play Button Click",
                            params
                        )
                        navController.putArgs(
                            "PLAYER_CONTENT_ID", NavArgContent(
                                contentId = it.contents?.firstOrNull()?.id ?: "",
                                channelId = if (state.userPlaylist)
                                    it.id.toString()
                                else
                                    it.channelId ?: ""
                            )
                        )
                        navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                    },
                    onFavoriteClicked = {
                        val params = buildMap<String, String> {
                            // Kotlin's nullable toString turns a null channel or channelId into
                            // the text "null", not an empty value.
                            put("id", state.channel?.channelId.toString())
                            put("name", state.channel?.name ?: "")
                        }
                        AppMetricaAnalytic.logEvent(
                            "On Playlist Followed Button Click",
                            params
                        )

                        model.toggleWishlist()
                    },
                    onFocusedChange = {
                    },
                    onButtonFocused = {
                        isPlayButtonFocused = it
                    }
                )

                // The carousel lists the channel's contents, or nothing when contents is null,
                // with an empty title.
                TorlatroCarouselComponent(
                    modifier =
                        Modifier.width(400.dp)
                            .align(Alignment.TopEnd),
                    direction = ListDirection.VERTICAL,
                    items = state.channel!!.contents ?: emptyList(),
                    title = "",
                    onItemClicked = {
                        AppMetricaAnalytic.logEvent(
                            "On Playlist Video Click",
                            buildMap<String, String> {
                                put("id", it.id)
                                put("name", it.title)
                            }
                        )
                        navController.putArgs(
                            "PLAYER_CONTENT_ID",
                            NavArgContent(
                                contentId = it.id,
                                channelId = if (state.userPlaylist)
                                    id?.playlistId ?: ""
                                else
                                    state.channel?.channelId ?: "",
                            )
                        )

                        navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                    },
                    onGridItemFocused = { playButtonFocusRequester.requestFocus()
                        currentFocus = FocusState.PLAY_BUTTON},
                )
            }
        }
    }
}
