/*
 * Shows one playlist on mobile by asking the view model to load it by id, copying the view model's
 * state into local state, and drawing either a centered spinner or a list with a header card
 * followed by one row per video. Only success states replace the shown data, so loading and error
 * states never clear it. The play and video taps log an analytics event, store a NavArgContent
 * under "PLAYER_CONTENT_ID" and then open the content screen. A NavigateToLogin event opens the
 * profile screen with a login flag instead.
 */
package com.torlatro.android.screens.tv.playlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import org.koin.androidx.compose.koinViewModel
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ui.mobile.components.MobileTorlatroBigPlayListComponent
import com.torlatro.android.ui.mobile.components.SimpleVideoComponent

@Composable
fun MobileTorlatroPlayListScreen(
    model: TorlatroPlayListViewModel = koinViewModel(),
    id: NavArgPlaylistId?,
    navController: NavController,
) {
    // Collection follows the lifecycle, so state changes are only observed while the screen is at
    // least started.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val videoUiState = remember {
        mutableStateOf(TorlatroPlayListUiState())
    }
    val isLoading = remember {
        mutableStateOf(false)
    }

    // Load the playlist only if nothing has been loaded yet
    LaunchedEffect(Unit) {
        if (videoUiState.value.channel == null) {
            // A missing navigation argument is passed on as an empty playlist id.
            model.initData(id?.playlistId ?: "")
        }
    }

    model.events.collectAsEffect(action = {
        when (it) {
            TorlatroPlayListUiEvents.NavigateToLogin -> {
                // The argument is stored before navigating so the profile screen can read
                // NavArgProfile(true) under "LOGIN_NAV_UP".
                navController.putArgs("LOGIN_NAV_UP", NavArgProfile(true))
                navController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }
        }
    })

    // ErrorUiState ends the loading and keeps the last shown data.
    when (val state = uiState.value) {
        is BaseUiState.ErrorUiState -> isLoading.value = false
        is BaseUiState.LoadingUiState -> isLoading.value = true
        is BaseUiState.SuccessUiState -> {
            isLoading.value = false
            // This assignment runs during composition, and it is the only place the shown playlist
            // data is replaced.
            videoUiState.value = state.state
        }
        else -> {}
    }

    // While loading, the spinner replaces the whole list. The list returns with the latest
    // videoUiState as soon as a success or error state arrives.
    if (isLoading.value) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White
            )
        }
    } else LazyColumn(
        modifier = Modifier
            .fillMaxSize()
    ) {
        item {
            val channel = videoUiState.value.channel
            // Without a channel the header emits nothing, and the items below are empty too, so
            // the column stays blank.
            if (channel == null) return@item

            Spacer(Modifier.height(48.dp))
            // The play button shows only when the channel has at least one content, and the
            // favorite button is hidden for user playlists. On play, the first content's id is
            // sent, or an empty id if there is none. The channel id is the playlist's own id for
            // user playlists and its channelId otherwise. For example, a user playlist with id 7
            // sends channelId "7".
            MobileTorlatroBigPlayListComponent(
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                channel,
                isFavorite = videoUiState.value.isFavorite,
                hideFavoriteButton = videoUiState.value.userPlaylist,
                showPlayButton = videoUiState.value.channel?.contents?.isNotEmpty() ?: false,
                onPlayClicked = {
                    AppMetricaAnalytic.logEvent(
                        eventName = "On Playlist Play Button Click",
                        properties = buildMap {
                            put("id", "${it.id}")
                            put("name", it.name)
                        }
                    )
                    navController.putArgs(
                        "PLAYER_CONTENT_ID",
                        NavArgContent(
                            contentId = it.contents?.firstOrNull()?.id ?: "",
                            channelId = if (videoUiState.value.userPlaylist)
                                it.id.toString()
                            else
                                it.channelId ?: ""
                        )
                    )
                    navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                },
                onFavoriteClicked = {
                    AppMetricaAnalytic.logEvent(
                        eventName = "On Playlist Followed Button Click",
                        properties = buildMap {
                            // The template turns a null channelId into the text "null", while a
                            // null name is logged as an empty string.
                            put("id", "${videoUiState.value.channel?.channelId}")
                            put("name", videoUiState.value.channel?.name ?: "")
                        }
                    )
                    model.toggleWishlist()
                },
            )
        }

        // One row per content, and no rows when the channel or its contents are null.
        items(
            items = videoUiState.value.channel?.contents ?: emptyList()
        ) { video ->

            SimpleVideoComponent(
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                data = video,
                onItemClicked = {
                    AppMetricaAnalytic.logEvent(
                        eventName = "On Playlist Video Click",
                        properties = buildMap {
                            // For a tapped video in a user playlist, channelId comes from the
                            // navigation argument. Otherwise it is the loaded channel's channelId,
                            // falling back to an empty string.
                            put("id", it.id)
                            put("name", it.title)
                        }
                    )
                    navController.putArgs(
                        "PLAYER_CONTENT_ID",
                        NavArgContent(
                            contentId = it.id,
                            channelId = if (videoUiState.value.userPlaylist)
                                id?.playlistId ?: ""
                            else
                                videoUiState.value.channel?.channelId ?: ""
                        )
                    )
                    navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                }
            )
        }
    }
}
