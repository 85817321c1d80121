/*
 * Shows an artist page that follows TorlatroArtistViewModel. It collects the view model's ui
 * state, copies it into remembered flags and keeps the last successful TorlatroArtistUiState. From
 * these it draws one of three views: a retry icon on error, a spinner while loading, or a
 * scrolling list with the artist header, a playlist carousel and the artist's movies. Data is
 * requested on first composition and again when retry is tapped, and one-shot view model events
 * send the user to the profile screen to log in. Each click handler logs an analytics event,
 * stores arguments on the NavController with putArgs under a string key, and then navigates to the
 * matching route.
 */
package com.torlatro.android.screens.tv.artist

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ui.mobile.components.MobileTorlatroBigArtistComponent
import com.torlatro.android.ui.mobile.components.MobileTorlatroCarouselComponent
import com.torlatro.android.ui.mobile.components.SimpleVideoComponent
import com.torlatro.android.ui.theme.carouselTypography
import org.koin.androidx.compose.koinViewModel

@Composable
fun MobileTorlatroArtistScreen(
    model: TorlatroArtistViewModel = koinViewModel(),
    id: NavArgArtistId?,
    navController: NavController
) {
    // A null id ends the function here, so no effect is launched, no events are collected and
    // nothing is drawn.
    id ?: return
    val state = model.uiState.collectAsStateWithLifecycle()
    // These remembered values survive recomposition. They start as not loading, not in error and
    // with an empty ui state, so until the first state arrives the list branch is shown without an
    // artist header.
    var isError: Boolean by remember { mutableStateOf(false) }
    var torlatroArtistUiState: TorlatroArtistUiState by remember {
        mutableStateOf(TorlatroArtistUiState())
    }
    var isLoading by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once each time the screen enters composition. The remembered state
    // is created in that same composition, so artist is still null on this first run and initData
    // is requested.
    LaunchedEffect(Unit) {
        if (torlatroArtistUiState.artist == null) {
            model.initData(id.artistId)
        }
    }
    // This runs on every recomposition and copies the view model state into local variables. Only
    // a success replaces torlatroArtistUiState, so the last loaded data survives a later loading or
    // error state.
    when (state.value) {
        is BaseUiState.SuccessUiState -> {
            isLoading = false
            isError = false
            torlatroArtistUiState =
                (state.value as BaseUiState.SuccessUiState<TorlatroArtistUiState>).state
        }

        is BaseUiState.LoadingUiState -> {
            isLoading = true
            isError = false
        }

        is BaseUiState.ErrorUiState -> {
            isError = true
            isLoading = false
        }
        else -> {}
    }
    // Only NavigateToLogin is handled. It stores NavArgProfile(true) under LOGIN_NAV_UP before it
    // navigates, so the arguments are already in place when the profile route opens.
    model.events.collectAsEffect { event ->
        when (event) {
            TorlatroArtistUiEvent.NavigateToLogin -> {
                navController.putArgs("LOGIN_NAV_UP", NavArgProfile(true))
                navController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }
        }
    }
    // The error check comes first. The when block above never leaves both flags true, so at most
    // one of the retry icon and the spinner is shown.
    if (isError) {
        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                modifier = Modifier
                    .clickable {
                        // Retry asks for the same artist id again. The view model's next Loading,
                        // Success or Error state then drives this screen once more.
                        model.initData(id.artistId)
                    }
                    .size(48.dp)
                    .align(Alignment.Center),
                painter = painterResource(R.drawable.ic_retry),
                contentDescription = null
            )
        }
    } else if (isLoading) {
        Box(modifier = Modifier.fillMaxSize()) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White
            )
        }
    } else {
        // The first item holds the header, carousel and movies title. The movie rows follow as
        // separate lazy items.
        LazyColumn(
            modifier = Modifier.fillMaxSize()
        ) {
            item {
                Spacer(Modifier.height(32.dp))
                torlatroArtistUiState.artist?.let {
                    // The play handler takes the first content of bestContents and its channelId,
                    // and uses an empty string for either when the path is null. The follow
                    // handler logs the artist and toggles the wish list for the navigation id.
                    // isFollowing and isExpanded read isFavorite and isSeeMoreActive from the last
                    // successful state.
                    MobileTorlatroBigArtistComponent(
                        modifier = Modifier.padding(top = 32.dp),
                        data = it,
                        isFollowing = torlatroArtistUiState.isFavorite,
                        isExpanded = torlatroArtistUiState.isSeeMoreActive,
                        onPlayClicked = { artist ->
                            AppMetricaAnalytic.logEvent(
                                "On Artist Play Button Click",
                                mapOf(
                                    "id" to artist.artistId.toString(),
                                    "name" to (artist.name ?: "")
                                )
                            )
                            val contentId = artist.bestContents?.contents?.firstOrNull()?.id ?: ""
                            val channelId = artist.bestContents?.channelId ?: ""
                            navController.putArgs(
                                "PLAYER_CONTENT_ID",
                                NavArgContent(
                                    contentId,
                                    channelId = channelId
                                )
                            )
                            navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                        },
                        onFavoriteClicked = {
                            AppMetricaAnalytic.logEvent(
                                "On Artist Followed Button Click",
                                mapOf(
                                    "id" to (torlatroArtistUiState.artist?.artistId).toString(),
                                    "name" to (torlatroArtistUiState.artist?.name ?: "")
                                )
                            )
                            model.toggleWishList(id.artistId)
                        },
                        onSeeMoreClicked = {
                            model.onSeeMoreClicked()
                        }
                    )
                }
                Spacer(Modifier.height(32.dp))
                // takeIf turns a null or empty content list into null. So the carousel is drawn
                // only when there is at least one channel item; a channel object with an empty
                // list shows nothing.
                torlatroArtistUiState.channels?.content.takeIf { !it.isNullOrEmpty() }?.let {
                    // The title fills playlists_label with the artist name, or with an empty
                    // string when no artist is loaded.
                    MobileTorlatroCarouselComponent(
                        modifier = Modifier,
                        title = String.format(
                            stringResource(R.string.playlists_label),
                            torlatroArtistUiState.artist?.name ?: ""
                        ),
                        items = it,
                        onItemClicked = { playlist ->
                            AppMetricaAnalytic.logEvent(
                                "On Artist Play Button Click",
                                mapOf(
                                    "id" to playlist.playlistId.toString(),
                                    "name" to (playlist.name ?: "")
                                )
                            )
                            playlist.playlistId?.let { playlistId ->
                                navController.putArgs(
                                    "PLAYLIST_ID",
                                    NavArgPlaylistId(playlistId)
                                )
                                // The event is logged for every click, but the playlist arguments
                                // are stored and the screen changes only when playlistId is not
                                // null.
                                navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                            }
                        }
                    )
                }
                Spacer(Modifier.height(32.dp))
                // This heading is drawn even when the artist has no movies, in which case no rows
                // follow it.
                Text(
                    text = String.format(
                        stringResource(R.string.best_movivies_label),
                        torlatroArtistUiState.artist?.name ?: ""
                    ),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = carouselTypography.titleLarge,
                    color = Color.White
                )
            }
            // A null list and an empty list both become emptyList. For example, movies = null
            // gives zero rows, not a crash.
            val movies = torlatroArtistUiState.artist?.movies.takeIf { !it.isNullOrEmpty() } ?: emptyList()
            // Each movie gets its own row, and its click handler has the whole movies list in
            // scope for similarContentCard.
            items(movies) { item ->
                SimpleVideoComponent(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    data = item
                ) { video ->
                    AppMetricaAnalytic.logEvent(
                        "On Artist Video Click",
                        mapOf(
                            "id" to video.id,
                            "name" to video.title
                        )
                    )
                    // A null appUrl falls back to the card's id. similarContentCard passes the
                    // whole movie list, and playlistId comes from the first channel item, or null
                    // when there is none.
                    (video.appUrl ?: video.id).let { url ->
                        navController.putArgs(
                            "PLAYER_CONTENT_ID",
                            NavArgContent(
                                url,
                                playlistId = torlatroArtistUiState.channels?.content?.firstOrNull()?.playlistId,
                                similarContentCard = movies
                            )
                        )
                    }
                    // Navigation runs after putArgs has stored the player arguments, so the
                    // content screen opens with them in place.
                    navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                }
            }
        }
    }
}
