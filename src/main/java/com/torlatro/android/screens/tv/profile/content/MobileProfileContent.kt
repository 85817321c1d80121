/*
 * Renders the mobile profile screen as one lazily scrolled column: a header with avatar, user
 * title and logout icon, then four horizontal carousels of favorite videos, playlists, categories
 * and artists taken from the Profile and the separate userPlayList. Each carousel shows a reversed
 * view of its source list. A click logs an analytics event carrying the item's id and name, then
 * either stores arguments on the NavController with putArgs and navigates to the matching route,
 * or hands a category URL to decideWhereToGo. In every putArgs case the arguments are stored
 * before navigate is called.
 */
package com.torlatro.android.screens.tv.profile.content

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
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
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.Profile
import com.torlatro.android.ui.mobile.components.MobileTorlatroCarouselComponent
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme.greyC5
import com.torlatro.android.ui.tv.components.ListDirection
import org.koin.compose.getKoin

/**
 * The caller's modifier is chained through then before fillMaxSize, so the list always fills its
 * space whatever the caller passes; logout handling is left entirely to onLogout.
 */
@Composable
fun MobileProfileContent(
    modifier: Modifier,
    profile: Profile,
    userPlayList: List<ChannelCard>,
    navController: NavController,
    onLogout: () -> Unit
) {

    // Remembered list state keeps the scroll position across recompositions of this screen.
    val state = rememberLazyListState()

    LazyColumn(
        modifier = Modifier
            .then(modifier)
            .fillMaxSize(),
        state = state,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The header is a single list item, so it scrolls away together with the carousels.
        item {

            Column(
                modifier = Modifier.padding(top = 64.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The safe-call chain makes a null user, a null image and an empty string all take
                // the placeholder branch, e.g. user = null gives the grey box.
                if (!profile.user?.imageProfile.isNullOrEmpty()) {
                    // The ImageLoader is fetched from Koin during composition; clipping with a
                    // corner radius equal to the 100dp size makes the avatar a circle, and Crop
                    // fills it without letterboxing.
                    AsyncImage(
                        profile.user?.imageProfile.takeIf { !it.isNullOrEmpty() }
                            ?: "https://www.gravatar.com/avatar/d201f41c1b556952e89f7de5003611b9?d=mm",
                        null,
                        imageLoader = getKoin().get<ImageLoader>(),
                        modifier = Modifier
                            .size(100.dp)
                            .clip(RoundedCornerShape(100.dp)),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Grey placeholder when the user has no profile image
                    Box(
                        modifier = Modifier
                            .size(100.dp)
                            .clip(RoundedCornerShape(100.dp))
                            .background(color = greyC5)
                    )
                }

                Spacer(Modifier.height(10.dp))

                // Keeps the title and the logout icon centered together on one line.
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // A null user or a null title renders an empty string rather than failing.
                    Text(
                        text = profile.user?.title ?: "",
                        color = Color.White,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 14.sp)
                    )

                    Spacer(Modifier.width(8.dp))

                    // The click target is the 16dp icon itself, which has no content description;
                    // rotate only flips how the drawable is drawn.
                    Image(
                        painter = painterResource(R.drawable.ic_logout),
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp)
                            .clickable(onClick = onLogout)
                            .rotate(180f)
                    )
                }
            }
        }

        // Each section is its own lazy item with a 24dp gap above its carousel.
        item {

            //Favorite Videos
            Spacer(Modifier.height(24.dp))

            // A null contents list becomes an empty list; otherwise asReversed shows e.g. [A, B,
            // C] as C, B, A.
            MobileTorlatroCarouselComponent(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.my_favorites_title),
                direction = ListDirection.HORIZONTAL,
                items = profile.contents?.asReversed() ?: listOf(),
                onItemClicked = {
                mutableMapOf<String, String>().let { map ->
                    map["id"] = it.id
                    // Builds a fresh map per click with the card's id and title for the analytics
                    // event.
                    map["name"] = it.title
                    // The event is logged before navigation; the NavArgContent below receives the
                    // same reversed list, so the player sees items in carousel order.
                    AppMetricaAnalytic.logEvent("On Profile Video Click", map)
                }
                // A null appUrl falls back to the card's id, so the player gets fresh arguments.
                (it.appUrl ?: it.id).let { contentId ->
                    navController.putArgs(
                        "PLAYER_CONTENT_ID",
                        NavArgContent(
                            contentId,
                            null,
                            null,
                            profile.contents?.asReversed() ?: listOf()
                        )
                    )
                }
                navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
            })
        }

        item {

            //Fav Playlist
            Spacer(Modifier.height(24.dp))

            // The user's playlists come first, then the profile channels, each reversed:
            // userPlayList [P1, P2] and channels [C1] display as P2, P1, C1; null channels add
            // nothing.
            MobileTorlatroCarouselComponent(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.my_playlist_title),
                direction = ListDirection.HORIZONTAL,
                items = userPlayList.asReversed() + (profile.channels ?: listOf()).asReversed(),
                onItemClicked = {
                mutableMapOf<String, String>().let { map ->
                    map["id"] = it.playlistId.toString()
                    // The id is stringified directly, so a null playlistId is logged as "null",
                    // while a null name is logged as an empty string.
                    map["name"] = it.name ?: ""
                    // After logging, a null playlistId is passed to the playlist screen as an
                    // empty string.
                    AppMetricaAnalytic.logEvent("On Profile Playlist Click", map)
                }
                navController.putArgs("PLAYLIST_ID", NavArgPlaylistId(it.playlistId ?: ""))
                navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
            })
        }

        item {

            //Fav category
            Spacer(Modifier.height(24.dp))

            // Null categories become an empty list; otherwise shown newest-last reversed like the
            // other carousels.
            MobileTorlatroCarouselComponent(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.my_category_title),
                direction = ListDirection.HORIZONTAL,
                items = profile.categories?.asReversed() ?: listOf(),
                onItemClicked = {
                mutableMapOf<String, String>().let { map ->
                    map["id"] = it.id.toString()
                    map["name"] = it.title ?: ""
                    // Categories store no navigation arguments; the destination is chosen entirely
                    // by decideWhereToGo from the category's url.
                    AppMetricaAnalytic.logEvent("On Profile Category Click", map)
                }
                navController.decideWhereToGo(it.url)
            })
        }

        item {

            //Fav Artist
            Spacer(Modifier.height(24.dp))

            // Null artists become an empty list; the click handler mirrors the playlist one.
            MobileTorlatroCarouselComponent(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.my_artists_title),
                direction = ListDirection.HORIZONTAL,
                items = profile.artists?.asReversed() ?: listOf(),
                onItemClicked = {
                mutableMapOf<String, String>().let { map ->
                    map["id"] = it.artistId.toString()
                    map["name"] = it.name
                    // The route arguments use an empty string when artistId is null, while the
                    // analytics id above stringifies it as-is.
                    AppMetricaAnalytic.logEvent("On Profile Artist Click", map)
                }
                navController.putArgs("ARTIST_ID", NavArgArtistId(it.artistId ?: ""))
                navController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
            })
            // Extra bottom space inside the last item lets the artist carousel scroll clear of the
            // screen's lower edge.
            Spacer(Modifier.height(80.dp))
        }
    }
}
