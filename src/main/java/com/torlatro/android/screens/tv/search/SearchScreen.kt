/*
 * Builds the TV search screen in Compose: a search box with a search button, an on-screen
 * keyboard, and a results area that shows either a loading spinner or the search content. The view
 * model's uiState flow drives the spinner and a local copy of the latest successful SearchUiState,
 * and its one-shot events handle the not-found and focus-restore cases. Focus is tracked in
 * remembered Boolean MutableStates that are written by onFocusChanged, by the key handler and by
 * focusChanged. These same state objects are passed to SearchScreenLazyItem, so both sides read
 * and write the same flags.
 */
package com.torlatro.android.screens.tv.search

import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventUpdateMenu
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.ext.pxToSp
import com.torlatro.android.keyboard.KeyboardComponent
import com.torlatro.android.ui.theme.grey41
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

@Composable
fun SearchScreen(navController: NavController, model: SearchViewModel = koinViewModel(), onMenuFocus: () -> Unit) {
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val state by model.uiState.collectAsStateWithLifecycle()
    // Holds the last successful SearchUiState. During loading it keeps the previous value, so the
    // Back handler and the query text still use the last known search state.
    val uiState = remember { mutableStateOf(SearchUiState()) }
    val searchBoxFrRequester = remember { FocusRequester() }
    val searchBtnFrRequester = remember { FocusRequester() }
    val isSearchBoxFocused = remember { mutableStateOf(false) }
    val isSearchBtnFocused = remember { mutableStateOf(false) }
    // Starts true so the keyboard is shown on first composition. It is later cleared when results
    // are first shown or when a chip takes focus through focusChanged.
    val isKeyboardFocused = remember { mutableStateOf(true) }
    val isVideosChipFocused = remember { mutableStateOf(false) }
    val isArtistsChipFocused: MutableState<Boolean> = remember { mutableStateOf(false) }
    val isPlaylistsChipFocused = remember { mutableStateOf(false) }
    val isCategoriesChipFocused = remember { mutableStateOf(false) }
    val isLoadingShown = remember { mutableStateOf(false) }
    // Each ShowNotFoundToastMessage event shows the toast and moves focus to the search button. It
    // then clears every chip flag; because all four are false, focusChanged sets isKeyboardFocused
    // back to true and the keyboard reappears before the query is cleared.
    model.events.collectAsEffect {
        when (it) {
            SearchUiEvent.ShowNotFoundToastMessage -> {
                Toast.makeText(context, context.getString(R.string.not_found_search), Toast.LENGTH_SHORT).show()
                searchBtnFrRequester.requestFocus()
                focusChanged(
                    isVideosChipFocused,
                    isArtistsChipFocused,
                    isPlaylistsChipFocused,
                    isCategoriesChipFocused,
                    isKeyboardFocused,
                    focusOverVideos = false,
                    focusOverArtists = false,
                    focusOverPlaylists = false,
                    focusOverCategories = false,
                )
                model.clearSearchQuery()
            }

            // Acts only while the keyboard is visible, which means no chip holds focus. It marks
            // the search box as focused and requests focus on it.
            SearchUiEvent.RestoreFocus -> {
                if (isKeyboardFocused.value) {
                    isSearchBoxFocused.value = true
                    isSearchBtnFocused.value = false
                    searchBoxFrRequester.requestFocus()
                }
            }
        }
    }
    // Keyed on Unit, so it runs once each time the screen enters composition: it logs the screen,
    // sends EventUpdateMenu(1) and asks the model to load categories.
    LaunchedEffect(Unit) {
        AppMetricaAnalytic.logEvent("Search Screen")
        EventBus.send(EventUpdateMenu(1))
        model.initCategory()
    }

    // Animates toward 1 over 700 ms when the keyboard flag turns true. The first value equals the
    // initial target, so there is no fade on the first show. The keyboard is only composed while
    // the flag is true, so only the fade-in is ever visible.
    val keyboardEnterAlpha by animateFloatAsState(
        targetValue = if (isKeyboardFocused.value) 1f else 0f,
        animationSpec = tween(durationMillis = 700),
    )
    // Runs on every recomposition rather than inside an effect. Loading only raises the spinner
    // flag, and other state types leave everything unchanged.
    when (val uiStateValue = state) {
        is BaseUiState.LoadingUiState -> {
            isLoadingShown.value = true
        }

        is BaseUiState.SuccessUiState -> {
            isLoadingShown.value = false
            uiState.value = uiStateValue.state
            // When search results arrive for the first time, the model is notified through
            // onResultShown and the keyboard is hidden. After 200 ms focus moves down, which lets
            // the results list compose before focus lands on it.
            if (uiState.value.state == SearchState.SEARCH && uiState.value.firstShowResult) {
                model.onResultShown()
                isKeyboardFocused.value = false
                scope.launch {
                    delay(200L)
                    focusManager.moveFocus(FocusDirection.Down)
                }
            }
        }

        else -> Unit
    }
    // Rebuilt on each recomposition. The lambda captures the current scope and onMenuFocus.
    val onMove = moveRight(scope, onMenuFocus)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.onPreviewKeyEvent { event ->
            if (event.type == KeyEventType.KeyDown) {
                // Only KeyDown events are examined. Returning true consumes the event before
                // children see it, and returning false lets normal focus traversal run.
                var isHandled = false
                when (event.key) {
                    // In SEARCH state, Back returns to the category view through
                    // onClearClicked(true, SearchState.CATEGORY) instead of leaving the screen. In
                    // any other state it pops the back stack.
                    Key.Back -> {
                        if (uiState.value.state == SearchState.SEARCH) {
                            model.onClearClicked(true, SearchState.CATEGORY)
                        } else {
                            navController.popBackStack()
                        }
                        isHandled = true
                    }

                    // Only clears the two header flags and leaves isHandled false, so the default
                    // downward focus move still happens.
                    Key.DirectionDown -> if (isSearchBoxFocused.value || isSearchBtnFocused.value) {
                        isSearchBtnFocused.value = false
                        isSearchBoxFocused.value = false
                    }

                    // From the search box, Left jumps to the search button. From the search
                    // button, Left sends focus down. Both cases consume the key so default
                    // traversal does not also run.
                    Key.DirectionLeft -> if (isSearchBoxFocused.value) {
                        isSearchBoxFocused.value = false
                        isSearchBtnFocused.value = true
                        isHandled = true
                        searchBtnFrRequester.requestFocus()
                    } else if (isSearchBtnFocused.value) {
                        isSearchBtnFocused.value = false
                        isHandled = true
                        focusManager.moveFocus(FocusDirection.Down)
                    }

                    // From the button, Right returns focus to the search box. From the search box,
                    // Right moves focus right and notifies the caller through onMenuFocus.
                    Key.DirectionRight -> if (isSearchBtnFocused.value) {
                        isSearchBtnFocused.value = false
                        isSearchBoxFocused.value = true
                        isHandled = true
                        searchBoxFrRequester.requestFocus()
                    } else if (isSearchBoxFocused.value) {
                        isSearchBoxFocused.value = false
                        isHandled = true
                        focusManager.moveFocus(FocusDirection.Right)
                        onMenuFocus()
                    }
                }
                // Keys not matched above, and direction keys pressed while neither header element
                // is focused, fall through as unhandled.
                isHandled
            } else {
                false
            }
        },
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 100.dp)
                .padding(top = 80.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The search box is a focusable Row with no text field. Its border turns white while
            // focused, and the typed text comes only from uiState.searchQuery, which the keyboard
            // callbacks update in the model.
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(start = 32.dp)
                    .size(600.pxToDp(), 60.pxToDp())
                    .focusRequester(searchBoxFrRequester)
                    .onFocusChanged { isSearchBoxFocused.value = it.isFocused }
                    .focusable()
                    .background(grey41, RoundedCornerShape(100.dp))
                    .border(1.dp, if (isSearchBoxFocused.value) Color.White else grey41, RoundedCornerShape(100.dp)),
            ) {
                Spacer(
                    modifier = Modifier.width(16.dp),
                )
                // An empty query shows the placeholder string. Otherwise the current query is
                // shown as plain text.
                Text(
                    text = if (uiState.value.searchQuery.isEmpty()) {
                        stringResource(R.string.search_place_holder)
                    } else {
                        uiState.value.searchQuery
                    },
                    color = Color.White,
                    style = carouselTrackerTypography.titleMedium.copy(fontSize = 22.pxToSp()),
                )
                Spacer(
                    modifier = Modifier.weight(1F),
                )
                Image(
                    painter = painterResource(id = R.drawable.ic_search),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(Color.White),
                    modifier = Modifier.size(24.dp),
                )
                Spacer(
                    modifier = Modifier.width(16.dp),
                )
            }
            Spacer(modifier = Modifier.width(16.dp))
            // The selected style mirrors real focus through isSearchBtnFocused, and a click
            // triggers the same search as the keyboard's Enter key.
            TorlatroRoundButton(
                modifier = Modifier
                    .size(200.pxToDp(), 60.pxToDp())
                    .focusable()
                    .focusRequester(searchBtnFrRequester)
                    .onFocusChanged { isSearchBtnFocused.value = it.isFocused },
                text = stringResource(id = R.string.search_cta_label),
                onClick = { model.onSearchClicked() },
                selected = isSearchBtnFocused.value,
            )
        }
        if (isKeyboardFocused.value) {
            // Key input is enabled only while the search box holds focus. Every key callback
            // forwards to the model, and moving past the keyboard's top row sends focus to the
            // search button.
            KeyboardComponent(
                modifier = Modifier.alpha(keyboardEnterAlpha),
                enabled = isSearchBoxFocused.value,
                onTopFocusDone = { searchBtnFrRequester.requestFocus() },
                onKeyPressed = { model.onCharacterEntered(it) },
                onBackspacePressed = { model.onBackspacePressed() },
                onEnterPressed = { model.onSearchClicked() },
                onSpacePressed = { model.onSpacePressed() },
                onMoveRight = onMove,
            )
        }
        if (isLoadingShown.value) {
            // Written during composition, so while loading is shown the keyboard flag is forced
            // back to true and the keyboard stays visible with the spinner.
            isKeyboardFocused.value = true
            Box(
                modifier = Modifier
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
        } else {
            // A single item hosts all search content. SearchScreenLazyItem is built on each
            // recomposition but receives the same remembered state objects, so its focus changes
            // update this screen.
            LazyColumn {
                item {
                    SearchScreenLazyItem(
                        torlatroUiState = uiState,
                        coroutineScope = scope,
                        onMenuFocus = { onMenuFocus() },
                        navController = navController,
                        showKeyboard = isKeyboardFocused,
                        isSearchBoxFocused = isSearchBoxFocused,
                        isSearchCtaFocused = isSearchBtnFocused,
                        isCategoryFocused = isCategoriesChipFocused,
                        isVideosFocused = isVideosChipFocused,
                        isArtistFocused = isArtistsChipFocused,
                        isPlaylistFocused = isPlaylistsChipFocused,
                    ).Content(this)
                }
            }
        }
    }
}

/**
 * Returns a () -> Unit lambda that launches moveRightCoroutine in the given scope. The trailing
 * Unit fixes the lambda's return type instead of returning the Job.
 */
fun moveRight(coroutine: CoroutineScope, onMenuFocus: () -> Unit) = {
    coroutine.launch { moveRightCoroutine(onMenuFocus) }
    Unit
}

/**
 * Sets the four chip flags from the arguments and derives the keyboard flag from them: the
 * keyboard shows only when no chip holds focus. For example, focusOverVideos = true with the rest
 * false gives isKeyboardFocused = false, and all false gives true.
 */
fun focusChanged(
    isVideosChipFocused: MutableState<Boolean>,
    isArtistsChipFocused: MutableState<Boolean>,
    isPlaylistsChipFocused: MutableState<Boolean>,
    isCategoriesChipFocused: MutableState<Boolean>,
    isKeyboardFocused: MutableState<Boolean>,
    focusOverVideos: Boolean,
    focusOverArtists: Boolean,
    focusOverPlaylists: Boolean,
    focusOverCategories: Boolean,
) {
    isVideosChipFocused.value = focusOverVideos
    isArtistsChipFocused.value = focusOverArtists
    isPlaylistsChipFocused.value = focusOverPlaylists
    isCategoriesChipFocused.value = focusOverCategories
    isKeyboardFocused.value =
        !focusOverVideos && !focusOverArtists && !focusOverPlaylists && !focusOverCategories
}
