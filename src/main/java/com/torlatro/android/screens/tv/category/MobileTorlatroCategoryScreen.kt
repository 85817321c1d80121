/*
 * Shows a category page for mobile: it starts a load of the category through the view model,
 * copies the view model's UI state into local loading and content state, and draws either a
 * spinner or a scrolling column with a banner pager, a best-contents carousel, a playlist carousel
 * and an artist carousel. Each item click logs an analytics event, then puts its navigation
 * argument under a string key with putArgs before calling navigate on the matching route. A
 * NavigateToLogin event from the view model opens the profile route. The banner pager is created
 * inside the list and assigned to a variable that the auto-advance effect is keyed on.
 */
package com.torlatro.android.screens.tv.category

import androidx.compose.animation.core.tween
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgCategoryId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ext.decideWhereToGo
import com.torlatro.android.ui.mobile.components.MobileTorlatroCarouselComponent
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePager
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

@Composable
fun MobileTorlatroCategoryScreen(
    model: TorlatroCategoryViewModel = koinViewModel(),
    id: NavArgCategoryId?,
    navHostController: NavHostController,
) {
    // With no category id the screen draws nothing and starts no load, effect or event collection.
    if (id == null) return

    // Reading uiState.value below makes this composable recompose on each new state the view model
    // emits.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    // Remembered outside the loading branch, so the scroll position survives the list leaving
    // composition while the spinner shows.
    val listState = rememberLazyListState()
    // Holds the last successful payload, so an error state keeps showing the earlier content
    // instead of clearing it.
    var categoryUiState by remember { mutableStateOf(TorlatroCategoryUiState()) }
    // Set during composition from the current state on every recomposition.
    var isLoading by remember { mutableStateOf(false) }
    // Starts as a pager with zero pages; the banner item assigns a pager sized to the banners to
    // this variable.
    var pagerState = rememberPagerState { 0 }

    // Auto-advance the banner pager every five seconds
    LaunchedEffect(pagerState) {
        // The first advance also waits a full period, so the first banner stays up for five
        // seconds.
        delay(5000)
        // Runs until the effect is cancelled, when the screen leaves composition or its pagerState
        // key changes.
        while (true) {
            // With zero or one page there is nothing to advance to, and the guard also keeps the
            // modulo below from dividing by zero.
            if (pagerState.pageCount > 1) {
                // Wraps around: with 3 pages and page 2 current, (2 + 1) % 3 = 0 goes back to the
                // first banner.
                val nextPage = (pagerState.currentPage + 1) % pagerState.pageCount
                // This call suspends until the one-second animation ends, so successive page
                // changes are about six seconds apart.
                pagerState.animateScrollToPage(nextPage, animationSpec = tween(durationMillis = 1000))
            }
            delay(5000)
        }
    }

    // Keyed on Unit, so it starts once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // The effect runs after the first composition, by which time the when block below may
        // already have copied a success state still held by the view model, for example on
        // returning to this screen; in that case no new load is started.
        if (categoryUiState.category == null) {
            model.initCategory(id.categoryId)
        }
    }

    // NavigateToLogin is the only event handled here.
    model.events.collectAsEffect { event ->
        when (event) {
            TorlatroCategoryUiEvents.NavigateToLogin -> {
                // The profile argument, with loginNavUp set to true, is put before navigate is
                // called.
                navHostController.putArgs("LOGIN_NAV_UP", NavArgProfile(loginNavUp = true))
                navHostController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }
        }
    }

    // An error ends the loading and keeps the last category content; other states change nothing.
    when (val state = uiState.value) {
        is BaseUiState.LoadingUiState -> isLoading = true
        is BaseUiState.ErrorUiState -> isLoading = false
        is BaseUiState.SuccessUiState<*> -> {
            isLoading = false
            // A success payload is assumed to be TorlatroCategoryUiState. Any other type throws
            // ClassCastException here.
            categoryUiState = state.state as TorlatroCategoryUiState
        }
        else -> Unit
    }

    // While loading, the spinner replaces the whole list, so earlier content stays hidden until a
    // success or error state arrives.
    if (isLoading) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The child's Center alignment overrides the Box's TopStart alignment.
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White
            )
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            item {
                // Without a loaded category the banner item emits nothing.
                val banners = categoryUiState.category?.banners ?: return@item
                if (banners.isNotEmpty()) {
                    // The page count comes from the banner list, and the resulting pager replaces
                    // the outer pagerState variable.
                    pagerState = rememberPagerState {
                        banners.size
                    }

                    // Tapping a banner logs the click and toggles the follow state for this
                    // category, as does tapping the button, whose label switches on isFavorite.
                    TorlatroBannerImagePager(
                        modifier = Modifier.padding(bottom = 64.dp),
                        items = banners,
                        pagerState = pagerState,
                        onItemClick = {
                            AppMetricaAnalytic.logEvent(
                                eventName = "On Category Banner Image Click",
                                properties = mapOf(
                                    "id" to id.categoryId,
                                    "name" to (categoryUiState.category?.title ?: "")
                                )
                            )
                            model.toggleWishCategory(id.categoryId)
                        },
                        overlay = { modifier, _ ->
                            TorlatroRoundButton(
                                modifier = modifier
                                    .padding(16.dp)
                                    .width(130.dp)
                                    .height(30.dp),
                                text = if (categoryUiState.isFavorite)
                                    stringResource(id = R.string.remove)
                                else
                                    stringResource(id = R.string.follow_cta)
                            ) { model.toggleWishCategory(id.categoryId) }
                        }
                    )
                }
            }
            item {
                val bestContents =  categoryUiState.category?.bestContents
                // A card click logs its id and title, puts a NavArgContent carrying
                // bestContents.channelId under PLAYER_CONTENT_ID, then opens the content route.
                // The show-more click logs the carousel and hands bestContents.url to
                // decideWhereToGo.
                if (bestContents != null) {
                    // A null contents list still shows this carousel, with no cards. A null
                    // appUrl falls back to the card's id.
                    MobileTorlatroCarouselComponent(
                        modifier = Modifier.padding(bottom = 64.dp),
                        title = bestContents.name,
                        items = bestContents.contents ?: emptyList(),
                        onItemClicked = {
                            AppMetricaAnalytic.logEvent(
                                eventName = "On Category Video Click",
                                properties = mapOf(
                                    "id" to it.id,
                                    "name" to it.title
                                )
                            )
                            (it.appUrl ?: it.id).let { url ->
                                navHostController.putArgs(
                                    id = "PLAYER_CONTENT_ID",
                                    arg = NavArgContent(
                                        contentId = url,
                                        channelId = bestContents.channelId
                                    )
                                )
                            }
                            navHostController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                        },
                        onShowMoreClicked = {
                            AppMetricaAnalytic.logEvent(
                                eventName = "On Category More Carousel",
                                properties = mapOf(
                                    "id" to bestContents.id.toString(),
                                    "name" to bestContents.name
                                )
                            )
                            navHostController.decideWhereToGo(
                                targetUrl = bestContents.url
                            )
                        }
                    )
                }
            }
            item {
                // A missing playlists section and an empty content list both hide this carousel.
                val playlists = categoryUiState.playlists?.content
                if (playlists.isNullOrEmpty()) return@item
                // The title is the playlist title resource used as a format string, filled with
                // the category title, or an empty string when no category is loaded. On click, a
                // null playlistId is logged as the text "null" and no argument is put, but the
                // playlist route is still opened.
                MobileTorlatroCarouselComponent(
                    modifier = Modifier.padding(bottom = 64.dp),
                    title = String.format(
                        stringResource(R.string.category_playlist_carousel_title),
                        categoryUiState.category?.title ?: ""
                    ),
                    items = playlists,
                    onItemClicked = {
                        AppMetricaAnalytic.logEvent(
                            eventName = "On Category Playlist Click",
                            properties = mapOf(
                                "id" to it.playlistId.toString(),
                                "name" to (it.name ?: "")
                            )
                        )
                        it.playlistId?.let { playlistId ->
                            navHostController.putArgs(
                                id = "PLAYLIST_ID",
                                arg = NavArgPlaylistId(
                                    playlistId = playlistId,
                                )
                            )
                        }
                        navHostController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                    }

                )
            }
            item {
                // A missing artists section and an empty content list both hide this carousel.
                val artists = categoryUiState.artists?.content
                if (artists.isNullOrEmpty()) return@item
                // The title is formatted from the artists resource in the same way. On click, a
                // null artistId is logged as the text "null" and no ARTIST_ID argument is put, yet
                // the artist route is still opened.
                MobileTorlatroCarouselComponent(
                    modifier = Modifier.padding(bottom = 64.dp),
                    title = String.format(
                        stringResource(R.string.category_artists_carousel_title),
                        categoryUiState.category?.title ?: ""
                    ),
                    items = artists,
                    onItemClicked = {
                        AppMetricaAnalytic.logEvent(
                            eventName = "On Category Artist Click",
                            properties = mapOf(
                                "id" to it.artistId.toString(),
                                "name" to it.name
                            )
                        )
                        it.artistId?.let { artistId ->
                            navHostController.putArgs(
                                id = "ARTIST_ID",
                                arg = NavArgArtistId(artistId = artistId)
                            )
                        }
                        navHostController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                    }

                )

            }
        }
    }
}
