/*
 * Renders the search screen's result sections inside a lazy list item, choosing between a category
 * grid and the video, artist and playlist carousels according to the current search state. The
 * caller owns the UI state and the focus and keyboard flags, and it passes them in as MutableState
 * objects; the callbacks here write to those flags, and the caller reads them back. Each item
 * click follows the same path: log an analytics event, put a navigation argument on the
 * NavController, and then navigate to the matching route. Each carousel reports focus through
 * focusChanged with only its own section flag set to the reported value.
 */
package com.torlatro.android.screens.tv.search

import android.util.Log
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgCategoryId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.ui.tv.components.ListDirection
import com.torlatro.android.ui.tv.components.ListingType
import com.torlatro.android.ui.tv.components.TorlatroCarouselComponent
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: every flag is a MutableState shared with the caller, so a write from
 * a callback here is seen wherever the caller reads that same state object.
 */
class SearchScreenLazyItem(
    private val torlatroUiState: MutableState<SearchUiState>,
    private val coroutineScope: CoroutineScope,
    private val onMenuFocus: () -> Unit,
    private val navController: NavController,
    private val showKeyboard: MutableState<Boolean>,
    private val isSearchBoxFocused: MutableState<Boolean>,
    private val isSearchCtaFocused: MutableState<Boolean>,
    private val isCategoryFocused: MutableState<Boolean>,
    private val isVideosFocused: MutableState<Boolean>,
    private val isArtistFocused: MutableState<Boolean>,
    private val isPlaylistFocused: MutableState<Boolean>,
) {
    /**
     * Reads torlatroUiState.value during composition, so assigning a new SearchUiState to that
     * state makes Compose run this function again with the new data.
     */
    @Composable
    fun Content(lazyItemScope: LazyItemScope) {
        with(lazyItemScope) {

            // The grid appears only when categoryCards is non-null and non-empty and the state is
            // CATEGORY. The SEARCH block below needs a different state, so the two blocks never
            // render in the same pass.
            if (!torlatroUiState.value.categoryCards.isNullOrEmpty() && torlatroUiState.value.state == SearchState.CATEGORY) {

                // A fixed 400dp-high grid of five columns, whose cells and rowSize both give five
                // per row. Moving up from it turns showKeyboard on and clears the search box,
                // search button, category and video focus flags, but it leaves the artist and
                // playlist flags as they are.
                TorlatroCarouselComponent(
                    modifier = Modifier.height(400.dp),
                    title = "",
                    direction = ListDirection.VERTICAL,
                    type = ListingType.GRID,
                    cells = GridCells.Fixed(5),
                    rowSize = 5,
                    items = torlatroUiState.value.categoryCards.orEmpty(),
                    onStartFocusRequestRight = moveRight(coroutineScope, onMenuFocus),
                    onItemClicked = {
                        if (it.url.contains("categories")) {
                            // The url decides the route, and "categories" is checked first, so a
                            // url containing both words opens the category screen. A url
                            // containing neither word is logged nowhere and does not navigate.
                            AppMetricaAnalytic.logEvent("On Search Category Click",
                                hashMapOf(
                                    "id" to it.id.toString(),
                                    "name" to it.title.orEmpty()
                                ))
                            // The id is the last path segment of the url, without its query
                            navController.putArgs(
                                "CATEGORY_ID",
                                NavArgCategoryId(it.url.split("/").last().split("?").first())
                            )
                            // Arguments are always put before navigate is called in every branch,
                            // so the destination route is pushed only after its id argument has
                            // been set.
                            navController.navigate(TorlatroScreens.TorlatroCategoryScreenRoute.screenRoute)
                        } else if (it.url.contains("playlists")) {
                            // Uses the same event name as a click in the playlists carousel, so
                            // the two sources are not told apart by event name.
                            AppMetricaAnalytic.logEvent("On Search Playlist Click",
                                hashMapOf(
                                    "id" to it.id.toString(),
                                    "name" to it.title.orEmpty()
                                ))
                            // Worked example: a url ending in playlists/abc?sort=new splits on "/"
                            // to give the last part abc?sort=new, and splitting that on "?" keeps
                            // abc. A url with a trailing "/" gives an empty id.
                            navController.putArgs(
                                "PLAYLIST_ID",
                                NavArgPlaylistId(it.url.split("/").last().split("?").first())
                            )
                            // Unlike the carousel playlist click further down, this branch always
                            // navigates, even when the extracted id is empty.
                            navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)

                        }
                    },
                    onUpMoveFocus = {
                        showKeyboard.value = true
                        isSearchBoxFocused.value = false
                        isSearchCtaFocused.value = false
                        isCategoryFocused.value = false
                        isVideosFocused.value = false
                    },
                    onFocusStateChange = { focus ->
                        focusChanged(
                            isVideosFocused,
                            isArtistFocused,
                            isPlaylistFocused,
                            isCategoryFocused,
                            showKeyboard,
                            focusOverVideos = false,
                            focusOverArtists = false,
                            focusOverPlaylists = false,
                            focusOverCategories = focus
                        )
                        Log.d("TorlatroCarouselComponent Grid", "onFocusStateChange ${focus}")
                    }
                )

            }

            // In SEARCH state, up to three horizontal carousels follow a 16dp top spacer, in the
            // fixed order videos, artists, playlists. Each one is independently skipped when it
            // has no items.
            if (torlatroUiState.value.state == SearchState.SEARCH) {
                Spacer(modifier = Modifier.height(16.dp))
                // takeIf turns an empty list into null, so a result with content = [] is handled
                // exactly like a missing one: let does not run, and neither the carousel nor its
                // trailing spacer appears.
                val contents = torlatroUiState.value.contents?.content?.takeIf { it.isNotEmpty() }
                // Passes content.id unchanged both to the analytics map and to NavArgContent.
                contents?.let { items: List<ContentCard> ->
                    TorlatroCarouselComponent(
                        modifier = Modifier,
                        title = stringResource(id = R.string.videos_label),
                        direction = ListDirection.HORIZONTAL,
                        type = ListingType.LIST,
                        items = items,
                        onStartFocusRequestRight = moveRight(coroutineScope, onMenuFocus),
                        onItemClicked = { content ->
                            AppMetricaAnalytic.logEvent("On Search Video Click",
                                hashMapOf(
                                    "id" to content.id,
                                    "name" to content.title
                                ))
                            navController.putArgs(
                                "PLAYER_CONTENT_ID",
                                NavArgContent(content.id)
                            )
                            navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                        },
                        onFocusStateChange = { focus ->
                            focusChanged(
                                isVideosFocused,
                                isArtistFocused,
                                isPlaylistFocused,
                                isCategoryFocused,
                                showKeyboard,
                                focusOverVideos = focus,
                                focusOverArtists = false,
                                focusOverPlaylists = false,
                                focusOverCategories = false
                            )
                        }
                    )
                    // The spacer sits inside let, so the gap appears only after a carousel that
                    // was actually drawn and never stacks up for empty sections.
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Same empty-to-null filtering as the videos section, applied to the artists page
                // content.
                val artists = torlatroUiState.value.artists?.content?.takeIf { it.isNotEmpty() }
                // A null artistId is logged as the text "null" by toString and is passed to the
                // artist screen as an empty string, so the app still navigates.
                artists?.let { items: List<ArtistCard> ->
                    TorlatroCarouselComponent(
                        modifier = Modifier,
                        title = stringResource(id = R.string.artists_label),
                        direction = ListDirection.HORIZONTAL,
                        type = ListingType.LIST,
                        items = items,
                        onStartFocusRequestRight = moveRight(coroutineScope, onMenuFocus),
                        onItemClicked = { artist ->
                            AppMetricaAnalytic.logEvent("On Search Artist Click",
                                hashMapOf(
                                    "id" to artist.artistId.toString(),
                                    "name" to artist.name
                                ))
                            navController.putArgs("ARTIST_ID", NavArgArtistId(artist.artistId ?: ""))
                            navController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                        },
                        onFocusStateChange = { focus ->
                            focusChanged(
                                isVideosFocused,
                                isArtistFocused,
                                isPlaylistFocused,
                                isCategoryFocused,
                                showKeyboard,
                                focusOverVideos = false,
                                focusOverArtists = focus,
                                focusOverPlaylists = false,
                                focusOverCategories = false
                            )
                        }
                    )
                    // This gap below the artists row is drawn only when the row itself is drawn.
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Same empty-to-null filtering, applied here to the playlists result.
                val playlists = torlatroUiState.value.playlists?.content?.takeIf { it.isNotEmpty() }
                // The click is logged even when playlistId is null, but navigation happens only
                // inside the let for a non-null id, so a card with no id does nothing visible.
                playlists?.let { items: List<ChannelCard> ->
                    TorlatroCarouselComponent(
                        modifier = Modifier,
                        title = stringResource(id = R.string.playlists_label),
                        direction = ListDirection.HORIZONTAL,
                        type = ListingType.LIST,
                        items = items,
                        onStartFocusRequestRight = moveRight(coroutineScope, onMenuFocus),
                        onItemClicked = { playlist ->
                            AppMetricaAnalytic.logEvent("On Search Playlist Click",
                                hashMapOf(
                                    "id" to playlist.playlistId.toString(),
                                    "name" to playlist.name.orEmpty()
                                ))

                            playlist.playlistId?.let {
                                // The id comes straight from the card, with no url parsing as in
                                // the category grid branch.
                                navController.putArgs(
                                    "PLAYLIST_ID", NavArgPlaylistId(
                                        it
                                    )
                                )
                                // Reached only for a non-null playlistId, and runs after putArgs,
                                // like every other navigation in this class.
                                navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                            }

                        },
                        onFocusStateChange = { focus ->
                            focusChanged(
                                isVideosFocused,
                                isArtistFocused,
                                isPlaylistFocused,
                                isCategoryFocused,
                                showKeyboard,
                                focusOverVideos = false,
                                focusOverArtists = false,
                                focusOverPlaylists = focus,
                                focusOverCategories = false
                            )
                        }
                    )
                    // The last spacer closes the playlists row, and like the others it is skipped
                    // when there are no playlists.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}
