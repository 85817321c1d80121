/*
 * Shows the mobile search screen: a rounded query box with a search or clear icon, a search button
 * beside it, and below them a loading spinner, a three-column grid of category cards, or
 * horizontal rows of video, artist and playlist results. The screen reads
 * `SearchViewModel.uiState`, copies each success payload into the local `uiStateSearch`, and turns
 * the loading state into the `isLoading` flag. User input goes back to the model through
 * `onQueryChanged`, `onSearchClicked` and `onClearClicked`, and one-off model events are handled
 * as they arrive. Each result click logs an analytics event, then stores a navigation argument on
 * the `NavController` with `putArgs` before it calls `navigate` for the matching route.
 */
package com.torlatro.android.screens.tv.search

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgCategoryId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventUpdateMenu
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ext.safeRequestFocus
import com.torlatro.android.ui.mobile.components.MobileTorlatroCarouselComponent
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme.grey41
import com.torlatro.android.ui.tv.components.ListDirection
import com.torlatro.android.ui.tv.components.ListingType
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

/**
 * Gets the view model from Koin unless a caller passes one, so a test or preview can supply its
 * own model.
 */
@Composable
fun MobileSearchScreen(
    navController: NavController,
    model: SearchViewModel = koinViewModel()
) {
    // May be null when no software keyboard controller is available, so every use below goes
    // through `?.hide()`.
    val controller = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    // Collected with lifecycle awareness, so new states stop arriving while the screen's lifecycle
    // is below the started state.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Holds the last success payload. While a loading state is shown it keeps the previous query,
    // results and category cards, and the text field still shows that query.
    var uiStateSearch by remember { mutableStateOf(SearchUiState()) }
    // Chooses between the spinner and the results list further down.
    var isLoading by remember { mutableStateOf(false) }

    // Kept in sync by `onFocusChanged` on the text field and read by the placeholder, which hides
    // itself while the field has focus.
    var isSearchBoxFocused by remember { mutableStateOf(false) }

    // On a not-found event the toast is shown first and then the model is told to clear the query.
    // A `RestoreFocus` event is accepted but changes nothing on this screen.
    model.events.collectAsEffect { event ->
        when (event) {
            is SearchUiEvent.ShowNotFoundToastMessage -> {
                Toast.makeText(context, context.getString(R.string.not_found_search), Toast.LENGTH_SHORT).show()
                model.clearSearchQuery()
            }

            is SearchUiEvent.RestoreFocus -> {
            }
        }
    }
    // Remembered so the same requester stays attached to the text field across recompositions; the
    // launched effect below uses it to focus the field.
    val requester = remember { FocusRequester() }

    // Keyed on `Unit`, so it runs once each time the screen enters composition and not on
    // recomposition. Steps in order: log the screen view, tell the menu to select index 1, load
    // the categories, wait 500 ms, then focus the search field.
    LaunchedEffect(Unit) {
        AppMetricaAnalytic.logEvent("Search Screen")
        // The index 1 is sent as is; what it selects is decided by whoever listens on the event
        // bus.
        EventBus.send(EventUpdateMenu(idx = 1))
        model.initCategory()
        // Focus is requested only 500 ms after `initCategory()` returns.
        delay(500)
        requester.safeRequestFocus()
    }

    // This runs during composition, not in an effect, so it repeats on every recomposition. Any
    // state other than Success or Loading leaves both isLoading and uiStateSearch as they were.
    when (uiState) {
        is BaseUiState.SuccessUiState<*> -> {
            isLoading = false
            // The success payload is cast to `SearchUiState` without a check; a payload of any
            // other type throws a `ClassCastException` here.
            uiStateSearch = (uiState as BaseUiState.SuccessUiState<*>).state as SearchUiState
            // Tells the model that results are on screen the first time the search state shows
            // them. Because this runs during composition, the call repeats on each recomposition
            // for as long as `firstShowResult` stays true.
            if (uiStateSearch.state == SearchState.SEARCH && uiStateSearch.firstShowResult) {
                model.onResultShown()
            }
        }

        is BaseUiState.LoadingUiState -> {
            // Only `isLoading` changes here; `uiStateSearch` keeps the last success state, so the
            // query box keeps its text.
            isLoading = true
        }

        else -> Unit
    }

    // The top row holds the search controls; below it either the spinner or the lazy results list
    // fills the rest.
    Column() {
        // The whole row is inset 16 dp on each side and starts 80 dp below the top of the column.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .padding(top = 80.dp)
        ) {
            // The fixed 16 dp spacer is laid out first, and the query box and the button then
            // share the rest 2:1. For example, a 360 dp wide screen leaves 328 dp after padding
            // and 312 dp after the spacer, so the box gets 208 dp and the button 104 dp.
            Row(
                Modifier
                    .height(50.dp)
                    .weight(2f)
                    .background(grey41, RoundedCornerShape(100.dp))
                    .border(
                        width = 1.dp,
                        color = grey41,
                        shape = RoundedCornerShape(100.dp)
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The field is controlled by the model: typing only reports the new text through
                // `onQueryChanged`, and the shown value changes when a new success state carries
                // the updated `searchQuery`. The keyboard's search action does the same as the
                // search button: it starts the search and hides the keyboard.
                TextField(
                    value = uiStateSearch.searchQuery,
                    onValueChange = { query ->
                        model.onQueryChanged(query)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .focusable(true)
                        .focusRequester(requester)
                        .onFocusChanged { focusState ->
                            isSearchBoxFocused = focusState.isFocused
                        },
                    textStyle = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp),
                    placeholder = {
                        if (!isSearchBoxFocused) {
                            // Shows the current query when there is one, otherwise the hint string
                            // from resources; it is only composed while the field is unfocused.
                            Text(
                                text = uiStateSearch.searchQuery.ifEmpty { stringResource(id = R.string.search_place_holder) },
                                color = Color.White,
                                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                            )
                        }
                    },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        model.onSearchClicked()
                        controller?.hide()
                    }),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        cursorColor = Color.White,
                    ),
                )
                // The icon follows the query. An empty query shows the search icon, and tapping it
                // does nothing. A non-empty query shows the clear icon, and tapping it clears the
                // query and switches back to category mode.
                Image(
                    painter = painterResource(
                        id = if (uiStateSearch.searchQuery.isEmpty()) {
                            R.drawable.ic_search
                        } else {
                            R.drawable.ic_clear_24
                        }
                    ),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(Color.White),
                    modifier = Modifier
                        .size(16.dp)
                        .clickable {
                            // This guard makes a tap on the search icon, shown for an empty query,
                            // a no-op.
                            if (uiStateSearch.searchQuery.isNotEmpty()) {
                                model.onClearClicked(
                                    clearSearchQuery = true,
                                    newSearchState = SearchState.CATEGORY
                                )
                            }
                        }
                )
                // Keeps the icon 16 dp away from the rounded right edge of the box.
                Spacer(Modifier.width(16.dp))
            }
            Spacer(Modifier.width(16.dp))
            // Uses the same two steps as the keyboard's search action, so both ways of searching
            // behave the same.
            TorlatroRoundButton(
                modifier = Modifier
                    .height(50.dp)
                    .weight(weight = 1f),
                text = stringResource(id = R.string.search_cta_label),
                fontSize = 14,
                onClick = {
                    model.onSearchClicked()
                    controller?.hide()
                }
            )
        }

        when {
            // The spinner fills all the space below the search row, so no results or categories
            // are shown while loading.
            isLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(48.dp)
                            .align(Alignment.Center),
                        color = Color.White
                    )
                }
            }

            else -> {
                // All content sits in a single `item`, so the grid, the result rows and the
                // spacers are composed together as one list entry.
                LazyColumn {
                    item {
                        // The grid appears only in category mode and only when there are cards. In
                        // search mode it is hidden even if cards are loaded.
                        if (uiStateSearch.categoryCards.isNotEmpty() && uiStateSearch.state == SearchState.CATEGORY) {
                            MobileTorlatroCarouselComponent(
                                modifier = Modifier,
                                title = "",
                                direction = ListDirection.VERTICAL,
                                type = ListingType.GRID,
                                cells = GridCells.Fixed(count = 3),
                                items = uiStateSearch.categoryCards,
                                onItemClicked = { card ->
                                    // The id is the last path segment of the card url, without its query part
                                    if (card.url.contains("categories"))
                                    {
                                        // The url is checked for "categories" before "playlists",
                                        // so a url containing both goes to the category screen. A
                                        // card whose url contains neither logs nothing and does
                                        // not navigate. Example: ".../categories/42?page=1" splits
                                        // on "/" to "42?page=1" and then on "?" to "42".
                                        AppMetricaAnalytic.logEvent("On Search Category Click", mutableMapOf<String, String>().apply {
                                            put("id", "${card.id}")
                                            // A card with a null title is logged with an empty
                                            // name.
                                            put("name", card.title ?: "")
                                        })
                                        // The argument is stored under "CATEGORY_ID" before
                                        // navigating, so the category screen can read it when it
                                        // opens.
                                        navController.putArgs(
                                            "CATEGORY_ID",
                                            NavArgCategoryId(card.url.split("/").last().split("?").first())
                                        )
                                        navController.navigate(TorlatroScreens.TorlatroCategoryScreenRoute.screenRoute)
                                    } else if (card.url.contains("playlists"))
                                    {
                                        AppMetricaAnalytic.logEvent("On Search Playlist Click", mutableMapOf<String, String>().apply {
                                            put("id", "${card.id}")
                                            put("name", card.title ?: "")
                                        })
                                        // Same id rule as the category branch, stored under
                                        // "PLAYLIST_ID" for the playlist screen.
                                        navController.putArgs(
                                            "PLAYLIST_ID",
                                            NavArgPlaylistId(card.url.split("/").last().split("?").first())
                                        )
                                        navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                                    }
                                }
                            )
                        }
                        // Search mode shows up to three rows. Each row appears only when its list
                        // is non-null and non-empty, while the 24 dp spacers between them are
                        // always added.
                        if (uiStateSearch.state == SearchState.SEARCH) {
                            Spacer(modifier = Modifier.height(24.dp))
                            // `takeIf` turns an empty list into null, so an empty video result
                            // adds no row and no title.
                            uiStateSearch.contents?.content?.takeIf { it.isNotEmpty() }?.let {
                                MobileTorlatroCarouselComponent(
                                    modifier = Modifier,
                                    title = stringResource(R.string.videos_label),
                                    direction = ListDirection.HORIZONTAL,
                                    type = ListingType.LIST,
                                    items = it,
                                    onItemClicked = { content ->
                                        AppMetricaAnalytic.logEvent("On Search Video Click", mutableMapOf<String, String>().apply {
                                            // Both values go through string templates, so a null
                                            // id or title is logged as the text "null"; the card
                                            // branch above uses an empty name instead.
                                            put("id", "${content.id}")
                                            put("name", "${content.title}")
                                        })
                                        navController.putArgs(
                                            "PLAYER_CONTENT_ID",
                                            NavArgContent(content.id)
                                        )
                                        navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                                    }
                                )
                            }
                            Spacer(modifier = Modifier.height(24.dp))
                            uiStateSearch.artists?.content?.takeIf { it.isNotEmpty() }?.let {
                                MobileTorlatroCarouselComponent(
                                    modifier = Modifier,
                                    title =  stringResource(R.string.artists_label),
                                    direction = ListDirection.HORIZONTAL,
                                    type = ListingType.LIST,
                                    items = it,
                                    onItemClicked = { artist ->
                                        AppMetricaAnalytic.logEvent("On Search Artist Click", mutableMapOf<String, String>().apply {
                                            // A null artist id is logged as "null", and navigation
                                            // still happens with an empty string as the argument.
                                            put("id", "${artist.artistId}")
                                            put("name", "${artist.name}")
                                        })

                                        navController.putArgs(
                                            "ARTIST_ID", NavArgArtistId(artist.artistId ?: "")
                                        )
                                        navController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                                    }
                                )
                            }
                            Spacer(modifier = Modifier.height(24.dp))
                            uiStateSearch.playlists?.content?.takeIf { it.isNotEmpty() }?.let {
                                MobileTorlatroCarouselComponent(
                                    modifier = Modifier,
                                    title = stringResource(R.string.playlists_label),
                                    direction = ListDirection.HORIZONTAL,
                                    type = ListingType.LIST,
                                    items = it,
                                    onItemClicked = { playlist ->
                                        AppMetricaAnalytic.logEvent("On Search Playlist Click", mutableMapOf<String, String>().apply {
                                            put("id", "${playlist.playlistId}")
                                            // Unlike the video row, a null playlist name is logged
                                            // as an empty string.
                                            put("name", playlist.name ?: "")
                                        })
                                        playlist.playlistId?.let {
                                            // A playlist with a null id is still logged on click,
                                            // but no argument is stored and the screen does not
                                            // navigate.
                                            navController.putArgs(
                                                "PLAYLIST_ID",
                                                NavArgPlaylistId(it)
                                            )
                                            // Goes to the same playlist route as a playlist card
                                            // in the category grid, with its id stored under the
                                            // same key.
                                            navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                                        }

                                    }
                                )
                            }
                        }
                        // Adds 64 dp of empty space after the last section in both modes, so the
                        // bottom content can be scrolled clear of the screen edge.
                        Spacer(modifier = Modifier.height(height = 64.dp))
                    }
                }
            }
        }
    }
}
