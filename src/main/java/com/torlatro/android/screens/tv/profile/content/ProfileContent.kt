/*
 * Builds the profile screen as one vertically scrolling list: a header with the user's avatar and
 * title, then four horizontal carousels for favourite contents, playlists, categories and artists.
 * Each list comes from the Profile and is shown newest-last reversed, so the last entries of the
 * source lists appear first. A click on any card first logs an analytics event with the card's id
 * and name, then sends navigation arguments and moves to the matching screen through the shared
 * NavController. Every carousel gets the same onStartFocusRequestRight callback, so each row
 * reports focus leaving to the same handler.
 */
package com.torlatro.android.screens.tv.profile.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.ext.decideWhereToGo
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.Profile
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme.greyC5
import com.torlatro.android.ui.tv.components.ListDirection
import com.torlatro.android.ui.tv.components.TorlatroCarouselComponent
import org.koin.compose.getKoin

/**
 * The caller owns navController and the focus callback; this composable only reads profile and
 * userPlayList and never changes them.
 */
@Composable
fun ProfileContent(
    modifier: Modifier,
    profile: Profile,
    userPlayList: List<ChannelCard>,
    navController: NavController,
    onStartFocusRequestRight: () -> Unit
) {
    // The scroll state is remembered, so the list keeps its position across recompositions while
    // it stays in the composition.
    val state = rememberLazyListState()

    // Items start at the top and are centred horizontally; fillMaxSize is added on top of the
    // caller's modifier.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = state,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Header item: the avatar, or a placeholder when there is no image, then the user's title.
        item {
            Column(
                modifier = Modifier.padding(top = 64.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Avatar when the user has a profile image, grey placeholder otherwise
                profile.user?.imageProfile?.takeIf { it.isNotEmpty() }?.let {
                    // The ImageLoader is fetched from Koin on each composition of this branch
                    // rather than built locally, so image loading settings come from the
                    // dependency graph. The image is 100px square, converted with pxToDp, and a
                    // corner radius larger than half the side makes it a circle.
                    AsyncImage(
                        model = it.takeIf { it.isNotEmpty() }
                            ?: "https://www.gravatar.com/avatar/d201f41c1b556952e89f7de5003611b9?d=mm",
                        contentDescription = null,
                        imageLoader = getKoin().get<ImageLoader>(),
                        modifier = Modifier
                            .size(pxToDp(100))
                            .clip(
                                RoundedCornerShape(
                                    pxToDp(236)
                                )
                            ),
                        contentScale = ContentScale.Crop
                    )
                } ?: Box(
                    modifier = Modifier
                        .size(pxToDp(100))
                        .clip(
                            RoundedCornerShape(
                                pxToDp(100)
                            )
                        )
                        .background(greyC5),
                )
                Spacer(modifier = Modifier.height(10.dp))
                // A missing user or title renders an empty string, so the header keeps its height.
                Text(
                    text = profile.user?.title ?: "",
                    color = Color.White,
                    style = carouselTrackerTypography.titleMedium.copy(fontSize = 14.sp)
                )
            }
        }
        item {
            Spacer(modifier = Modifier.height(24.dp))
            // Only this carousel sets canFocusFirst to true.
            TorlatroCarouselComponent(
                modifier = Modifier.fillMaxWidth(),
                direction = ListDirection.HORIZONTAL,
                title = stringResource(id = R.string.my_favorites_title),
                items = profile.contents?.asReversed() ?: emptyList(),
                canFocusFirst = true,
                onItemClicked = {
                    AppMetricaAnalytic.logEvent(
                        "On Profile Video Click", buildMap {
                            // The title is put as is, while the other carousels substitute an
                            // empty string for a missing name.
                            put("id", it.id)
                            put("name", it.title)
                        }
                    )

                    // A null appUrl falls back to the card's id, so the player gets fresh arguments.
                    (it.appUrl ?: it.id).let { contentId ->
                        navController.putArgs(
                            "PLAYER_CONTENT_ID",
                            NavArgContent(
                                contentId = contentId,
                                similarContentCard = profile.contents?.asReversed() ?: emptyList(),
                            )
                        )
                    }
                    navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                },
                onStartFocusRequestRight = onStartFocusRequestRight
            )
        }
        item {
            Spacer(modifier = Modifier.height(24.dp))
            // Playlists join the caller's userPlayList with the profile's channels, each reversed
            // separately. For example, userPlayList [A, B] and channels [C, D] give [B, A, D, C].
            // Null channels give only [B, A].
            TorlatroCarouselComponent(
                modifier = Modifier.fillMaxWidth(),
                direction = ListDirection.HORIZONTAL,
                title = stringResource(id = R.string.my_playlist_title),
                items = userPlayList.asReversed() + (profile.channels ?: listOf()).asReversed(),
                onItemClicked = {
                    AppMetricaAnalytic.logEvent(
                        "On Profile Playlist Click", buildMap {
                            // toString on a null playlistId logs the text "null". The navigation
                            // argument below uses an empty string instead.
                            put("id", it.playlistId.toString())
                            put("name", it.name ?: "")
                        }
                    )
                    navController.putArgs(
                        "PLAYLIST_ID",
                        NavArgPlaylistId(it.playlistId ?: ""),
                    )
                    navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                },
                onStartFocusRequestRight = onStartFocusRequestRight,
            )
        }
        item {
            Spacer(modifier = Modifier.height(24.dp))
            // Unlike the other carousels, a category click does not store arguments itself. The
            // target is chosen from the category's url by decideWhereToGo.
            TorlatroCarouselComponent(
                modifier = Modifier.fillMaxWidth(),
                direction = ListDirection.HORIZONTAL,
                title = stringResource(id = R.string.my_category_title),
                items = profile.categories?.asReversed() ?: emptyList(),
                onItemClicked = {
                    AppMetricaAnalytic.logEvent(
                        "On Profile Category Click", buildMap {
                            // A null id is logged as "null" and a null title as an empty string.
                            put("id", it.id.toString())
                            put("name", it.title ?: "")
                        }
                    )
                    navController.decideWhereToGo(it.url)
                },
                onStartFocusRequestRight = onStartFocusRequestRight,
            )
        }
        item {
            Spacer(modifier = Modifier.height(28.dp))
            // This row has a 28dp spacer above it, while the earlier carousels have 24dp.
            TorlatroCarouselComponent(
                modifier = Modifier.fillMaxWidth(),
                direction = ListDirection.HORIZONTAL,
                title = stringResource(id = R.string.my_artists_title),
                items = profile.artists?.asReversed() ?: emptyList(),
                onItemClicked = {
                    AppMetricaAnalytic.logEvent(
                        "On Profile Artist Click", buildMap {
                            // A null artistId is logged as "null". The navigation argument below
                            // carries an empty string for it. The artist id is stored under
                            // ARTIST_ID before navigate is called, the same order used by the
                            // favourites and playlist clicks.
                            put("id", it.artistId.toString())
                            put("name", it.name)
                        }
                    )
                    navController.putArgs(
                        "ARTIST_ID",
                        NavArgArtistId(it.artistId ?: "")
                    )
                    navController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                },
                onStartFocusRequestRight = onStartFocusRequestRight,
            )
        }
    }
}
