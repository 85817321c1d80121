/*
 * Shows the TV home screen: a full-screen spinner while the view model reports loading, and
 * otherwise a vertical list of home rows built by TorlatroHomeItem. The composable copies each
 * success state into a local content holder, and the banner pager's page count comes from the
 * first row. All rows share one pager state, preview list state, focus requester and paging flag.
 * A preview key handler on the list turns left and right presses into pager page changes while the
 * pager has focus. After a load finishes, a short delayed focus move returns focus to the content.
 */
package com.torlatro.android.screens.tv.home

import android.util.Log
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventUpdateMenu
import com.torlatro.android.ext.safeRequestFocus
import com.torlatro.android.screens.tv.search.moveRightCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun TorlatroHomeScreen(
    modifier: Modifier = Modifier,
    model: TorlatroHomeViewModel = koinViewModel(),
    navController: NavController,
    onMenuFocus: () -> Unit
) {
    val focusManager = LocalFocusManager.current
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    val listState: LazyListState = rememberLazyListState()
    // Passed to both the rows and the pager scroll helpers, so the preview strip is scrolled
    // together with the pager.
    val previewListState: LazyListState = rememberLazyListState()

    val uiState = model.uiState.collectAsStateWithLifecycle()
    // Holds the last successful content; loading and other states leave it unchanged, so the pager
    // page count keeps its previous value.
    val contentState: MutableState<TorlatroHomeUiState> = remember { mutableStateOf(TorlatroHomeUiState()) }
    // The banner row, always first, gives the page count.
    val pagerState = rememberPagerState { contentState.value.homeUiItems.firstOrNull()?.let(::BannerItemCount)?.invoke() ?: 0 }
    val pagerFocusRequester = remember { FocusRequester() }
    // Set by the rows through onPagerFocusChanged; the key handler below reads it to decide
    // whether left and right presses belong to the pager.
    var isPagerFocused by rememberSaveable { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    var restoreFocusOnData by rememberSaveable { mutableStateOf(false) }
    val firstRowFocusRequester = remember { FocusRequester() }
    // One shared MutableState object, not a plain var, so the rows and the scroll helpers can read
    // and write the same flag.
    val isPagingInProgress = remember { mutableStateOf(false) }

    // The constant key runs this once each time the screen enters composition; if content already
    // exists, no reload is requested and focus is moved instead.
    LaunchedEffect("INITDATA") {
        EventBus.send(EventUpdateMenu(0))
        AppMetricaAnalytic.logEvent("Home Screen")
        if (contentState.value.homeUiItems.isEmpty()) {
            model.initData()
        } else {
            coroutineScope.launch { moveFocusLeftAfterDelay(focusManager) }
        }
    }

    // Evaluated during composition, so each new uiState value updates the loading flag and content
    // before the branches below are drawn.
    when (uiState.value) {
        is BaseUiState.SuccessUiState -> {
            isLoading = false
            contentState.value = (uiState.value as BaseUiState.SuccessUiState<TorlatroHomeUiState>).state
        }
        is BaseUiState.LoadingUiState -> {
            // Marks that the next content display must move focus back, because the spinner box
            // below takes focus while loading.
            restoreFocusOnData = true
            isLoading = true
        }
        else -> {

        }
    }

    if (isLoading) {
        Box(
            modifier = Modifier
                .focusRequester(firstRowFocusRequester)
                .focusable(true)
                .onPreviewKeyEvent {
                    // Returning isLoading consumes every key while the spinner is shown, so the
                    // D-pad cannot move focus off the screen mid-load.
                    isLoading
                }
                .fillMaxSize()
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White
            )
            firstRowFocusRequester.safeRequestFocus()
        }
    } else {
        Box(modifier = Modifier.fillMaxSize()) {
            LazyColumn(
                state = listState,
                modifier = modifier
                    .onPreviewKeyEvent { keyEvent ->
                        Log.d("KeyEvent", "${keyEvent.type} ${keyEvent.key}")

                        // Only KeyDown is inspected, and Down returns false, so vertical
                        // navigation and key-up events pass on to normal focus handling.
                        if (keyEvent.type == KeyEventType.KeyDown) {
                            when (keyEvent.key) {
                                Key.DirectionDown -> false

                                Key.DirectionLeft -> isPagerFocused.let {
                                    // Left moves the pager forward one page; with pageCount 5 and
                                    // currentPage 4 the key is still consumed but nothing scrolls.
                                    // The paging flag keeps a second press from starting a scroll
                                    // while one is still running.
                                    if (isPagerFocused && !isPagingInProgress.value && pagerState.currentPage < pagerState.pageCount - 1) {
                                        coroutineScope.launch {
                                            scrollPagerToNextPage(pagerState, previewListState, isPagingInProgress)
                                        }
                                    }
                                    // The result consumes the key only while the pager has focus;
                                    // otherwise focus moves normally.
                                    isPagerFocused
                                }

                                Key.DirectionRight -> isPagerFocused.let {
                                    if (isPagerFocused) {
                                        if (pagerState.currentPage > 0) {
                                            if (!isPagingInProgress.value) coroutineScope.launch {
                                                scrollPagerToPreviousPage(pagerState, previewListState, isPagingInProgress)
                                            }
                                        } else {
                                            // Если текущая страница первая, перемещаем фокус на элемент меню
                                            isPagingInProgress.value = false
                                            onMenuFocus()
                                        }
                                    }
                                    isPagerFocused
                                }

                                else -> false
                            }
                        } else false
                    }
                    .fillMaxSize()
            ) {
                val homeUiItems = contentState.value.homeUiItems
                // Each row gets the whole list and its index, plus the shared pager objects, so a
                // row can tell its own position, such as being the banner row.
                itemsIndexed(homeUiItems) { index, _ ->
                    TorlatroHomeItem(
                        idx = index,
                        items = homeUiItems,
                        pagerState = pagerState,
                        pagerFocusRequester = pagerFocusRequester,
                        previewListState = previewListState,
                        isPagerFocused = isPagerFocused,
                        onPagerFocusChanged = { isPagerFocused = it },
                        isPagingInProgress = isPagingInProgress,
                        navController = navController,
                        coroutineScope = coroutineScope,
                        onMenuFocus = moveRight(coroutineScope, onMenuFocus),
                        focusManager = focusManager
                    )
                }
            }
            // After a reload, move focus back once the data is shown
            if (restoreFocusOnData) {
                // The Unit key starts this once each time the block enters composition. The 200 ms
                // delay gives the new rows time to lay out before focus moves, and clearing the
                // flag removes the block.
                LaunchedEffect(Unit) {
                    delay(200)
                    focusManager.moveFocus(FocusDirection.Left)
                    restoreFocusOnData = false
                }
            }
        }
    }
}

/**
 * Wraps onMenuFocus so the menu is focused from a coroutine through moveRightCoroutine rather than
 * directly from the caller.
 */
internal fun moveRight(coroutineScope: CoroutineScope, onMenuFocus: () -> Unit): () -> Unit = {
    coroutineScope.launch {
        // Each call of the returned lambda starts its own coroutine, and each call to moveRight
        // builds a new lambda, so rows receive a fresh instance on every recomposition.
        moveRightCoroutine(onMenuFocus)
    }
}
