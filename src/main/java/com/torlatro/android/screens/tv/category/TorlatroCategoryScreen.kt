/*
 * Shows a TV category page. The view model's UI state is copied into local loading and data
 * values. While loading, a full-screen spinner is drawn; otherwise a vertical list holds a banner
 * pager followed by carousels of best contents, playlists and artists. Item clicks log an
 * analytics event, store a navigation argument with putArgs and then open the matching route. Key
 * handling is layered: the loader swallows every key, while the list intercepts Back, and also
 * Right when the banner has focus, to hand focus to the menu.
 */
package com.torlatro.android.screens.tv.category

import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.torlatro.android.R
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgCategoryId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventUpdateMenu
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ext.decideWhereToGo
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePager
import com.torlatro.android.ui.tv.components.TorlatroCarouselComponent
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Draws nothing when id is null; otherwise has the view model load the category named by
 * id.categoryId and renders it. onMenuFocus is called when focus should leave the page for the
 * menu: on Right from the focused banner, or from a carousel's onStartFocusRequestRight callback.
 */
@Composable
fun TorlatroCategoryScreen(
    model: TorlatroCategoryViewModel = koinViewModel(),
    id: NavArgCategoryId?,
    navHostController: NavHostController,
    onMenuFocus: () -> Unit
) {
    // Returns before any state, effect or key handler is set up, so a missing argument leaves an
    // empty screen.
    if (id == null) return

    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    // Collected only while the lifecycle is at least STARTED; each new value recomposes the screen
    // and passes through the when block below.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val bannerFocusRequester = remember { FocusRequester() }
    var isBannerFocused by remember { mutableStateOf(false) }
    // Holds the last successful state. It starts as a default TorlatroCategoryUiState and is
    // replaced only on SuccessUiState, so a new load leaves it untouched until success arrives.
    var data by remember { mutableStateOf(TorlatroCategoryUiState()) }
    var isLoading by remember { mutableStateOf(false) }
    // Declared var because the banner item assigns a pager state sized to the banner count; the
    // value created here reports zero pages.
    var pagerState = rememberPagerState { 0 }
    val itemsListState = rememberLazyListState()
    // Survives recreation. It is set while loading and cleared by the focus step at the end of the
    // list, so focus is moved left after a load completes.
    var shouldRestoreFocus by rememberSaveable { mutableStateOf(false) }
    val loaderFocusRequester = remember { FocusRequester() }

    // Keyed on the pagerState object, so it restarts if a different object is passed in a later
    // recomposition, and it is cancelled when the screen leaves composition. Each cycle waits 5 s
    // and then animates for 1 s, so pages change about every 6 s.
    LaunchedEffect(pagerState) {
        // Periodically scroll the pager
        while(true) {
            delay(5000)
            // Wraps with modulo: with 3 pages on page 2, (2 + 1) % 3 = 0 returns to the first
            // page. With 0 or 1 page nothing moves.
            if (pagerState.pageCount > 1) {
                pagerState.animateScrollToPage(
                    (pagerState.currentPage + 1) % pagerState.pageCount,
                    animationSpec = tween(durationMillis = 1000)
                )
            }
            // Runs after the page animation has finished, so the preview row, handed to the pager
            // as previewListState, scrolls to the item index that matches the new current page.
            if (pagerState.pageCount > 1) {
                itemsListState.animateScrollToItem(pagerState.currentPage)
            }
        }
    }

    // Runs once each time the screen enters composition, not on recomposition, and posts
    // EventUpdateMenu with -1 on the shared EventBus before anything else.
    LaunchedEffect(Unit) {
        EventBus.send(EventUpdateMenu(-1))
        // Loading is requested only when no category is held yet. Otherwise the existing data is
        // kept and focus moves one step left after a 100 ms wait.
        if (data.category == null) {
            model.initCategory(id.categoryId)
        } else {
            // Launched in the remembered scope rather than awaited, so the effect itself returns
            // at once.
            coroutineScope.launch {
                delay(100)
                focusManager.moveFocus(FocusDirection.Left)
            }
        }
    }

    // Only NavigateToLogin is handled: the profile argument is stored under LOGIN_NAV_UP first,
    // then the profile route is opened.
    model.events.collectAsEffect { event ->
        when (event) {
            TorlatroCategoryUiEvents.NavigateToLogin -> {
                navHostController.putArgs("LOGIN_NAV_UP", NavArgProfile(true))
                navHostController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }
        }
    }

    // Runs during every composition, turning the sealed state into the local flags; any other
    // BaseUiState subtype leaves them unchanged.
    uiState.let { value ->
        when (value) {
            is BaseUiState.LoadingUiState -> {
                isLoading = true
                // Arms the focus step that runs once the list replaces the spinner.
                shouldRestoreFocus = true
            }
            is BaseUiState.SuccessUiState -> {
                isLoading = false
                // value.state replaces the whole snapshot, so banners, carousels and isFavorite
                // all update together.
                data = value.state
            }
            // An error ends the loading; data keeps what loaded before it.
            is BaseUiState.ErrorUiState -> isLoading = false
            else -> {}
        }
    }

    // While loading, the spinner box replaces the whole list, so the list items and their focus
    // targets do not exist.
    if (isLoading) {
        Box(
            modifier = Modifier
                .onPreviewKeyEvent {
                    if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {

                            Key.Back -> {
                                navHostController.navigateUp()
                            }

                            else -> {}
                        }
                    }
                    // isLoading is true whenever this box is shown, so every key event is consumed
                    // here, including Back after navigateUp, and none reaches other handlers.
                    isLoading
                }
                .focusRequester(loaderFocusRequester)
                .focusable()
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White,
            )
        }
    } else {
        // Preview key events reach this parent before its children. Returning true stops them
        // here; returning false passes them on to the focused item.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .onPreviewKeyEvent {
                    // Only Back, and Right while the banner is focused, are consumed. All other
                    // keys, such as Up, Down and Left, go on to the carousels and the pager.
                    var isHandled = false
                    if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {

                            Key.Back -> {
                                // Unlike the loader, which calls navigateUp, the loaded list pops
                                // the back stack.
                                navHostController.popBackStack()
                                isHandled = true
                            }

                            Key.DirectionRight -> {
                                // isBannerFocused is set by the pager's onParentFocusChanged, so
                                // Right from the banner sends focus to the menu instead of moving
                                // within the pager.
                                if (isBannerFocused) {
                                    onMenuFocus()
                                    isHandled = true
                                }
                            }

                            else -> {}
                        }
                    }
                    isHandled
                },
            state = listState
        ) {
            item {
                // Shown only for a non-empty banner list. A click logs the category id and title,
                // using an empty string when the title is missing, then toggles the category's
                // wish state through the view model.
                data.category?.banners?.takeIf { it.isNotEmpty() }?.let { banners ->
                    pagerState = rememberPagerState { banners.size }
                    TorlatroBannerImagePager(
                        modifier = Modifier.padding(bottom = 64.dp),
                        items = banners,
                        requester = bannerFocusRequester,
                        showIndicator = false,
                        pagerState = pagerState,
                        previewListState = itemsListState,
                        onParentFocusChanged = { isBannerFocused = it },
                        height = 400.dp,
                        isFocused = isBannerFocused,
                        onItemClick = { item ->
                            AppMetricaAnalytic.logEvent(
                                "On Category Banner Image Click", mapOf(
                                    "id" to id.categoryId,
                                    "name" to (data.category?.title ?: "")
                                )
                            )
                            model.toggleWishCategory(id.categoryId)
                        },
                        overlay = { modifier, _ ->
                            TorlatroRoundButton(
                                modifier = modifier.padding(16.dp).width(130.dp).height(30.dp).focusable(false),
                                text = stringResource(
                                    id = if (data.isFavorite) {
                                        // The label follows data.isFavorite. The button itself is
                                        // not focusable and its click does nothing; the toggle
                                        // runs through onItemClick.
                                        R.string.remove
                                    } else R.string.follow_cta
                                ),
                                isBannerFocused,
                            ) { }
                        }
                    )
                }
            }

            item {
                // Shown whenever bestContents exists, even when its contents are null; null
                // contents become an empty list. A click opens the content screen with contentId
                // set to appUrl when present, else the item id, together with the channel id. See
                // more hands channel.url to decideWhereToGo.
                data.category?.bestContents?.let { channel ->
                    TorlatroCarouselComponent(
                        modifier = Modifier.padding(bottom = 64.dp),
                        title = channel.name,
                        items = channel.contents ?: emptyList(),
                        onItemClicked = {
                            AppMetricaAnalytic.logEvent(
                                "On Category Video Click", mapOf(
                                    "id" to it.id,
                                    "name" to it.title
                                )
                            )
                            (it.appUrl ?: it.id).let { url ->
                                navHostController.putArgs(
                                    id = "PLAYER_CONTENT_ID",
                                    arg = NavArgContent(
                                        contentId = url,
                                        channelId = channel.channelId
                                    )
                                )
                            }
                            navHostController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                        },
                        onSeeMoreClicked = {
                            AppMetricaAnalytic.logEvent(
                                "On Category More Carousel", mapOf(
                                    "id" to channel.id.toString(),
                                    "name" to channel.name
                                )
                            )
                            navHostController.decideWhereToGo(channel.url)
                        },
                        onUpMoveFocus = {
                            coroutineScope.launch {
                                // Up from the row moves focus toward the banner above.
                                focusManager.moveFocus(FocusDirection.Up)
                            }
                        },
                        onStartFocusRequestRight = {
                            coroutineScope.launch {
                                onMenuFocus()
                            }
                        }
                    )
                }
            }

            item {
                // Shown only when playlists exist and are non-empty; the title fills the format
                // resource with the category title or an empty string. When playlistId is null, no
                // PLAYLIST_ID argument is stored, yet the playlist route is still opened.
                data.playlists?.content?.takeIf { it.isNotEmpty() }?.let { playlist ->
                    TorlatroCarouselComponent(
                        modifier = Modifier.padding(bottom = 64.dp),
                        title = String.format(
                            stringResource(id = R.string.category_playlist_carousel_title),
                            data.category?.title ?: ""
                        ),
                        items = playlist,
                        onItemClicked = {
                            AppMetricaAnalytic.logEvent(
                                "On Category Playlist Click", mapOf(
                                    "id" to it.playlistId.toString(),
                                    "name" to (it.name ?: "")
                                )
                            )
                            it.playlistId?.let { id ->
                                navHostController.putArgs(
                                    "PLAYLIST_ID",
                                    NavArgPlaylistId(id)
                                )
                            }
                            navHostController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                        },
                        onStartFocusRequestRight = {
                            coroutineScope.launch {
                                onMenuFocus()
                            }
                        }
                    )
                }
            }

            item {
                // Same pattern for artists: a null artistId is logged as the text null, no
                // ARTIST_ID argument is stored, and the artist route still opens.
                data.artists?.content?.takeIf { it.isNotEmpty() }?.let { artists ->
                    TorlatroCarouselComponent(
                        modifier = Modifier.padding(bottom = 64.dp),
                        title = String.format(
                            stringResource(id = R.string.category_artists_carousel_title),
                            data.category?.title ?: ""
                        ),
                        items = artists,
                        onItemClicked = {
                            AppMetricaAnalytic.logEvent(
                                "On Category Artist Click", mapOf(
                                    "id" to it.artistId.toString(),
                                    "name" to it.name
                                )
                            )
                            it.artistId?.let { id ->
                                navHostController.putArgs(
                                    "ARTIST_ID", NavArgArtistId(id)
                                )
                            }
                            navHostController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                        },
                        onStartFocusRequestRight = {
                            coroutineScope.launch {
                                onMenuFocus()
                            }
                        }
                    )
                }
            }


            // Evaluated each time the list content is rebuilt while the flag is set. After 200 ms,
            // focus moves one step left and the flag is cleared, so later rebuilds skip this step.
            if (shouldRestoreFocus) {
                coroutineScope.launch {
                    delay(200)
                    focusManager.moveFocus(FocusDirection.Left)
                    shouldRestoreFocus = false
                }
            }
        }

    }

}
