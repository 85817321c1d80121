/*
 * Draws a TV artist screen that shows an error, loading or content view depending on the view
 * model's uiState, copying each state into local flags during composition. The content view shows
 * the artist header above a playlist carousel. Pressing Down from the playlist row replaces both
 * with a three-column grid of the artist's movies, and moving up from the grid brings them back.
 * Every click that leaves the screen first stores an argument with putArgs and then calls
 * navigate. Focus is steered with shared FocusRequesters and the focus manager, and many of these
 * moves wait about 200 ms so the target composables exist first.
 */
package com.torlatro.android.screens.tv.artist

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventUpdateMenu
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ext.safeRequestFocus
import com.torlatro.android.ui.tv.components.ListDirection
import com.torlatro.android.ui.tv.components.ListingType
import com.torlatro.android.ui.tv.components.TorlatroBigArtistComponent
import com.torlatro.android.ui.tv.components.TorlatroCarouselComponent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Shows nothing and never calls initData when id is null. The view model comes from Koin unless
 * one is passed in. onMenuFocus is how the screen hands focus back to the side menu.
 */
@Composable
fun TorlatroArtistScreen(
    model: TorlatroArtistViewModel = koinViewModel(),
    id: NavArgArtistId?,
    navController: NavController,
    onMenuFocus: () -> Unit,
) {
    // The early return comes before any remember call, so a null id leaves no state behind.
    if (id == null) return

    // Collection follows the lifecycle, so no new states are read while the screen is not at least
    // started.
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // The header, the playlist carousel's up handler and the grid's up handler all target the
    // header's play button through this requester, which is how focus comes back to the top.
    val playButtonFocusRequester = remember { FocusRequester() }
    val seeMoreButtonFocusRequester = remember { FocusRequester() }

    val focusManager = LocalFocusManager.current

    val coroutineScope = rememberCoroutineScope()

    val errorFocusRequester = remember { FocusRequester() }

    var isErrorFocusing by remember { mutableStateOf(false) }
    // Only a SuccessUiState overwrites this. While loading or after an error, the last data that
    // arrived is kept and shown again once content returns.
    var artistUiState by remember {
        mutableStateOf(
            TorlatroArtistUiState(),
        )
    }

    var isLoading by remember {
        mutableStateOf(false)
    }
    // isOtherContent shows the header and playlists, and isGridListing shows the movie grid. Down
    // from the playlists sets them to false and true, and Up from the grid sets them back. The
    // grid's onMoveFocus can also clear isOtherContent on its own.
    var isOtherContent by remember {
        mutableStateOf(
            true,
        )
    }
    var isGridListing by remember {
        mutableStateOf(
            false,
        )
    }

    var isFirstBigArtistFocused by remember {
        mutableStateOf(
            true,
        )
    }
    // Set only by the playlist carousel's onFocusStateChange. It decides whether a Down key press
    // opens the grid.
    var isPlaylist by remember {
        mutableStateOf(
            false,
        )
    }

    var isError by remember { mutableStateOf(false) }
    val loadingFocusRequester = remember { FocusRequester() }

    // Hands focus back to the side menu
    val onBack = {
        coroutineScope.launch {
            // The call runs in a coroutine, so the lambda returns the launched Job rather than
            // Unit.
            onMenuFocus()
        }
    }

    // The offset is 160 dp when see-more is expanded and 0 dp otherwise. Toggling see-more on
    // animates it from 0 to 160 dp over 700 ms, which pushes the playlist carousel downward.
    val playlistOffset = 160.dp.takeIf { artistUiState.isSeeMoreActive } ?: 0.dp
    val animatedPlaylistOffset by animateDpAsState(
        targetValue = playlistOffset,
        animationSpec = tween(700),
    )

    // Keyed on Unit, so this runs once, after the first composition. By then the when block below
    // may already have copied a cached SuccessUiState into artistUiState. In that case the data is
    // not loaded again and focus is restored instead.
    LaunchedEffect(Unit) {
        if (artistUiState.artist == null) {
            model.initData(id.artistId)
        } else if (isGridListing) {
            focusManager.moveFocus(FocusDirection.Left)
        } else {
            playButtonFocusRequester.safeRequestFocus()
        }
    }

    // This runs during composition, so the flags are updated before the branches below read them.
    // States other than these three change nothing.
    when (val state = uiState) {
        is BaseUiState.SuccessUiState -> {
            isLoading = false
            isError = false
            artistUiState = state.state
        }

        is BaseUiState.LoadingUiState -> {
            isLoading = true
            isError = false
        }

        is BaseUiState.ErrorUiState -> {
            isLoading = false
            isError = true
        }
        else -> {}
    }
    model.events.collectAsEffect { event ->
        when (event) {
            // The argument is stored under "LOGIN_NAV_UP" before navigating, so the profile screen
            // can read it when it opens.
            TorlatroArtistUiEvent.NavigateToLogin -> {
                navController.putArgs(
                    "LOGIN_NAV_UP",
                    NavArgProfile(true),
                )
                navController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }
        }
    }
    // Error view: the only control is a retry image that calls initData again. The screen then
    // leaves this view once uiState becomes loading or success.
    if (isError) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_retry),
                contentDescription = null,
                modifier = Modifier
                    .clickable {
                        model.initData(id.artistId)
                    }
                    .focusable()
                    .focusRequester(errorFocusRequester)
                    .onFocusChanged { isErrorFocusing = it.isFocused }
                    .size(48.dp)
                    .align(Alignment.Center),
            )
            // This is called on every composition of the error branch, which keeps focus on the
            // retry image so the D-pad can activate it.
            errorFocusRequester.safeRequestFocus()
        }
    } else if (isLoading) {
        // The loading box takes focus so key presses go through its preview handler and not
        // through stale content.
        Box(
            modifier = Modifier
                .focusRequester(loadingFocusRequester)
                .focusable()
                .onPreviewKeyEvent {
                    when {
                        // Back while loading goes up the navigation stack. In the content view,
                        // Back pops the back stack instead.
                        it.type == KeyEventType.KeyDown && it.key == Key.Back -> {
                            navController.navigateUp()
                            true
                        }

                        else -> {
                            // isLoading is true in this branch, so every other key is consumed
                            // while the spinner shows.
                            isLoading
                        }
                    }
                }
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White,
            )
        }
        // Like the error branch, this asks for focus on each composition of the loading view.
        loadingFocusRequester.safeRequestFocus()
    } else {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onPreviewKeyEvent {
                    when {
                        // Back is handled on key down and consumed.
                        it.type == KeyEventType.KeyDown && it.key == Key.Back -> {
                            navController.popBackStack()
                            true
                        }

                        // Down only switches to the movie grid after the playlist carousel has set
                        // isPlaylist through onFocusStateChange. The artist header and playlists are
                        // then hidden in favour of the grid.
                        it.type == KeyEventType.KeyDown && it.key == Key.DirectionDown -> {
                            if (isPlaylist) {
                                isGridListing = true
                                isOtherContent = false
                            }
                            // isLoading is false here, so the Down key is not consumed. Normal
                            // focus movement still runs after the flags flip.
                            isLoading
                        }

                        else -> {
                            isLoading
                        }
                    }
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Children of a Box overlap, so this spacer does not push the other content down. The
            // header gets its own top padding instead.
            Spacer(modifier = Modifier.height(32.dp))
            if (isOtherContent) {
                // The header appears only when the artist is non-null, even if playlists exist.
                artistUiState.artist?.let {
                    TorlatroBigArtistComponent(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 32.dp),
                        data = it,
                        isFollowed = artistUiState.isFavorite,
                        isSeeMoreExpanded = artistUiState.isSeeMoreActive,
                        needToRestoreFocus = artistUiState.needToRestoreFocus,
                        isFirstBigArtistFocused = isFirstBigArtistFocused,
                        playButtonFocusRequester = playButtonFocusRequester,
                        seeMoreButtonFocusRequester = seeMoreButtonFocusRequester,
                        onPlayClicked = { artist ->
                            AppMetricaAnalytic.logEvent(
                                "On Artist Play Button Click",
                                mapOf(
                                    "id" to "${artist.artistId}",
                                    "name" to (artist.name ?: ""),
                                ),
                            )
                            val contentId = artist.bestContents?.contents?.firstOrNull()?.id ?: ""
                            val channelId = artist.bestContents?.channelId ?: ""
                            navController.putArgs(
                                "PLAYER_CONTENT_ID",
                                NavArgContent(
                                    contentId = contentId,
                                    channelId = channelId,
                                ),
                            )
                            navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                        },
                        onFavoriteClicked = {
                            AppMetricaAnalytic.logEvent(
                                "On Artist Followed Button Click",
                                mapOf(
                                    "id" to "${artistUiState.artist?.artistId}",
                                    "name" to (artistUiState.artist?.name ?: ""),
                                ),
                            )
                            model.toggleWishList(id.artistId)
                        },
                        onSeeMoreClicked = {
                            AppMetricaAnalytic.logEvent(
                                "Show More Artist",
                                mapOf(
                                    "id" to "${artistUiState.artist?.artistId}",
                                    "name" to (artistUiState.artist?.name ?: ""),
                                ),
                            )
                            model.onSeeMoreClicked()
                            coroutineScope.launch {
                                // Toggling see-more changes the header's layout, so focus is
                                // requested again on the see-more button using the extension's
                                // variant that takes extra arguments and this scope.
                                seeMoreButtonFocusRequester.safeRequestFocus(true, 200, coroutineScope)
                            }
                        },
                        onFocusRestored = {
                            model.onFocusRestored()
                        },
                        onFocusedFirstBigArtist = {
                            EventBus.send(EventUpdateMenu(-1))
                        },
                        onFocusMenu = {
                            onMenuFocus()
                        },
                    )
                }

                // The carousel appears only when the channel content list is non-empty. Its title
                // fills playlists_label with the artist name, or an empty string when there is no
                // name. When it gains or loses focus, it records that in isPlaylist and collapses
                // see-more through onSeeMoreClicked(false).
                artistUiState.channels?.content?.takeIf { it.isNotEmpty() }?.let {
                    TorlatroCarouselComponent(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .offset(y = animatedPlaylistOffset),
                        title = String.format(
                            stringResource(id = R.string.playlists_label),
                            artistUiState.artist?.name
                                ?: "",
                        ),
                        onItemClicked = {
                            AppMetricaAnalytic.logEvent(
                                "On Artist Play Button Click",
                                mapOf(
                                    "id" to "${it.playlistId}",
                                    "name" to (it.name ?: ""),
                                ),
                            )
                            it.playlistId?.let { playListId ->
                                navController.putArgs(
                                    "PLAYLIST_ID",
                                    NavArgPlaylistId(
                                        playListId,
                                    ),
                                )
                                // Navigation happens only when the clicked item has a playlistId.
                                // Items without one are logged but open nothing.
                                navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                            }
                        },
                        items = it,
                        onUpMoveFocus = {
                            if (it == 0) {
                                // Only an argument of 0 sends focus up to the play button. Any
                                // other value does nothing here.
                                playButtonFocusRequester.safeRequestFocus()
                            }
                        },
                        onStartFocusRequestRight = {
                            onBack()
                        },
                        onFocusStateChange = {
                            isPlaylist = it
                            model.onSeeMoreClicked(false)
                        },
                    )
                }
            }
            if (isGridListing) {
                // Uses plain let, so this also runs when artist is null; the logged id is then the
                // string "null".
                // Once each time the grid opens, not on every recomposition while it is shown.
                LaunchedEffect(Unit) {
                    artistUiState.artist.let {
                        AppMetricaAnalytic.logEvent(
                            "Show More Video",
                            mapOf(
                                "id" to "${it?.artistId}",
                                "name" to (it?.name ?: ""),
                            ),
                        )
                        // This is launched in the screen's scope, not the effect's. If the grid
                        // closes within the 200 ms wait, the focus move still runs.
                        coroutineScope.launch {
                            delay(200)
                            // The grid is composed fresh after Down, and after the delay focus
                            // moves left, into the newly shown grid.
                            focusManager.moveFocus(FocusDirection.Left)
                        }
                    }
                }

                // Movies are shown in reverse order in a fixed 3-column grid. An empty or missing
                // list shows no grid. The whole reversed list is also handed to the player as
                // similarContentCard.
                artistUiState.artist?.movies?.reversed()?.takeIf { it.isNotEmpty() }
                    ?.let { items ->
                        TorlatroCarouselComponent(
                            modifier = Modifier
                                .padding(start = 16.dp, top = 8.dp, end = 32.dp)
                                .fillMaxSize(),
                            title = String.format(
                                stringResource(id = R.string.best_movivies_label),
                                artistUiState.artist?.name
                                    ?: "",
                            ),
                            direction = ListDirection.VERTICAL,
                            type = ListingType.GRID,
                            onItemClicked = {
                                AppMetricaAnalytic.logEvent(
                                    "On Artist Video Click",
                                    mapOf(
                                        "id" to it.id,
                                        "name" to it.title,
                                    ),
                                )
                                (it.appUrl ?: it.id).let { id ->
                                    navController.putArgs(
                                        "PLAYER_CONTENT_ID",
                                        NavArgContent(
                                            contentId = id,
                                            similarContentCard = items,
                                            playlistId = artistUiState.channels?.content?.firstOrNull()?.playlistId,
                                        ),
                                    )
                                }
                                navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                            },
                            rowSize = 3,
                            cells = GridCells.Fixed(3),
                            items = items,
                            onUpMoveFocus = { _ ->
                                isOtherContent = true
                                isGridListing = false

                                coroutineScope.launch {
                                    // Waiting lets the header and playlists, just turned back on,
                                    // be composed before their play button is asked for focus.
                                    delay(200)
                                    playButtonFocusRequester.safeRequestFocus(true, 200, coroutineScope)
                                    // After focus lands on the play button, one Down step moves it
                                    // from there toward the content below the header.
                                    focusManager.moveFocus(FocusDirection.Down)
                                }
                            },
                            onFocusStateChange = { _ ->
                            },
                            onStartFocusRequestRight = {
                                onBack()
                            },
                            onMoveFocus = {
                                isOtherContent = false
                            },
                        )
                    }
                Box(modifier = Modifier.height(64.dp))
            }
        }
    }
}
