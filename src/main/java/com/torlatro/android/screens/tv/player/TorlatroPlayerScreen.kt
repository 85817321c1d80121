/*
 * Composes the TV video screen: a player surface that animates between full screen, a quality
 * dialog and two shrunk layouts, an artist, about and comments column beside it, a controller
 * overlay, a loading spinner and a retry button. Each composition copies the view model's success
 * state into playerLayoutState, and every drawing and key decision reads that copy. D-pad keys
 * reach one onKeyEvent on the root Box and go to handleKeyEvent. That handler moves focus by index
 * through four sets of FocusRequesters and asks the model to change layout. Lifecycle and window
 * effects save progress on pause, reload content on resume when nothing is playing, and keep the
 * screen on while it is shown.
 */
package com.torlatro.android.screens.tv.player

import android.app.Activity
import android.view.WindowManager
import androidx.annotation.OptIn
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.AndroidExternalSurface
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.util.UnstableApi
import androidx.navigation.NavHostController
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.ext.safeRequestFocus
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme._36343b
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.getKoin
import org.koin.androidx.compose.koinViewModel

/**
 * Draws the player screen and routes all key input for it. The view model is resolved through Koin
 * unless one is passed in, and navHostController is used to go back and to open the profile and
 * artist routes.
 */
@OptIn(UnstableApi::class)
@Composable
fun TorlatroPlayerScreen(
    model: TorlatroPlayerViewModel = koinViewModel(),
    content: NavArgContent?,
    navHostController: NavHostController
) {
    // A null argument leaves the screen empty and skips every effect below, so no content is
    // loaded and the keep-screen-on flag is never set.
    content ?: return
    // Time in milliseconds of the last controller interaction. A value of 0 means none has
    // happened yet, which keeps the auto-hide check in the SEEKER loop from firing.
    val lastInteractionTime = remember { mutableLongStateOf(0L) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val configuration = LocalConfiguration.current
    // Screen size in dp from the current configuration, the base for the animated player size
    // below.
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    // Focus target for the video surface. Back, Left and the layout changes that return to the
    // video request focus here.
    val playerFocus = remember { FocusRequester() }
    // True while the video surface, rather than an info-column slot, owns focus in a
    // non-full-screen layout. It switches Up, Down and Right between moving inside the column and
    // acting on the video, and it turns on the blue border.
    val isFocused = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The safe cast gives null outside an Activity context, and the window flag calls below are
    // then skipped.
    val activity = context as? Activity
    val window = activity?.window
    // Collected with the lifecycle, so updates arrive only while the owner is at least started.
    val viewState = model.uiState.collectAsStateWithLifecycle().value
    // Focus target for the retry image shown in PlayerState.ERROR. Every direction key sends focus
    // here while in that state.
    val errorFocus = remember { FocusRequester() }
    // Info column slots: 0 artist, 1 about, 2 comments card, 3+ single comments
    val infoFocusRequesters = remember<MutableList<FocusRequester>> {
        // Starts with three requesters for the fixed slots and only grows when the comment list
        // gets longer, so it must be a mutable list.
        mutableListOf<FocusRequester>().apply {
            repeat(3) {
                add(FocusRequester())
            }
        }
    }
    // Local copy of the model's success state. It keeps its last value while the model emits other
    // states, and it holds a default TorlatroPlayerUiState before the first success.
    val playerLayoutState = remember { mutableStateOf(TorlatroPlayerUiState()) }

    // One requester per controller row, indexed by currentVerticalFocusIndex and handed to
    // PlayerController.
    val verticalFocusRequestList = remember { List(3) { FocusRequester() } }
    // Eight requesters for the buttons on controller row 2. Left and Right step
    // currentHorizontalFocusIndex through them, clamped to 0 and 7.
    val controllerFocusRequesterList = remember { List(8) { FocusRequester() } }
    // Selected info-column slot: 0 artist, 1 about, 2 comments card, 3 and up single comments, and
    // -1 while the video holds focus. It also picks the white background and black text of the
    // selected card.
    val columnVerticalFocusIdx: MutableIntState = remember { mutableIntStateOf(0) }
    // Selected controller row, -1 until the controller is first opened. Values 3 and 4 are stored
    // when Down runs past row 2 and the key is passed on; Up steps back from them.
    val currentVerticalFocusIndex: MutableIntState = remember { mutableIntStateOf(-1) }
    // Whether PlayerController is composed. Its requesters are attached only while this is true,
    // which is why focus requests made right after showing it are delayed.
    val showController = remember { mutableStateOf(false) }
    // Position in controllerFocusRequesterList. It persists across openings, so a surface click
    // reopens the controller on the last button used.
    var currentHorizontalFocusIndex by remember { mutableIntStateOf(0) }
    // Tracks whether the retry image is focused. The direction keys set it, and so does the
    // image's onFocusChanged.
    var isErrorButtonFocused by remember { mutableStateOf(false) }

    // Full screen uses the whole screen, the quality dialog 70% and both shrunk layouts 45% on
    // each axis, animated over 700 ms. For a 960 x 540 dp screen this gives 960 x 540, 672 x 378
    // and 432 x 243.
    val playerWidth by animateDpAsState(
        if (playerLayoutState.value.playerUiState == PlayerUiState.FULL_SCREEN) screenWidth else if(playerLayoutState.value.playerUiState == PlayerUiState.QUALITY_DIALOG) screenWidth * 0.7f else screenWidth * 0.45f,
        animationSpec = tween(700)
    )
    val playerHeight by animateDpAsState(
        if (playerLayoutState.value.playerUiState == PlayerUiState.FULL_SCREEN) screenHeight else if(playerLayoutState.value.playerUiState == PlayerUiState.QUALITY_DIALOG) screenHeight * 0.7f else screenHeight * 0.45f,
        animationSpec = tween(700)
    )

    // Inset and corner radius of the surface: 16 dp outside full screen and 0 inside it, so full
    // screen is edge to edge with square corners.
    val animatedPadding by animateDpAsState(
        targetValue = if (playerLayoutState.value.playerUiState != PlayerUiState.FULL_SCREEN) 16.dp else 0.dp,
        animationSpec = tween(700)
    )
    // The info column fades in only for SHRUNKED_INFO, and the comment list only for
    // SHRUNKED_COMMENTS. Both stay composed and can hold focus while at zero alpha.
    val aboutAlpha by animateFloatAsState(
        targetValue = if(playerLayoutState.value.playerUiState == PlayerUiState.SHRUNKED_INFO) 1f else 0f,
        animationSpec = tween(700)
    )
    val commentsAlpha by animateFloatAsState(
        targetValue = if(playerLayoutState.value.playerUiState == PlayerUiState.SHRUNKED_COMMENTS) 1f else 0f,
        animationSpec = tween(700)
    )

    // Extra end padding of 16 dp outside full screen. It is applied before the other padding, so a
    // shrunk surface sits further in from the right edge.
    val animatedOffset by animateDpAsState(
        targetValue = if (playerLayoutState.value.playerUiState == PlayerUiState.FULL_SCREEN) 0.dp else 16.dp,
        animationSpec = tween(700)
    )

    // Calls restoreContent on the model before showing the controller. The Down, Left and Right
    // paths that open the controller from full screen go through here, while the surface click
    // sets showController directly.
    fun showControllerFixContent() {
        model.restoreContent()
        showController.value = true
    }

    // One-off events from the model. For NavigateToLogin, the profile argument is stored under
    // LOGIN_NAV_UP before navigating, so the profile route can read it on arrival.
    model.events.collectAsEffect {
        when (it) {
            TorlatroPlayerUiEvents.NavigateToLogin -> {
                navHostController.putArgs("LOGIN_NAV_UP", NavArgProfile(true))
                navHostController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }

            is TorlatroPlayerUiEvents.ShowAlert -> {
            }
        }
    }

    // Keep the screen awake while the player is shown
    DisposableEffect(Unit) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Clearing the flag on dispose lets the window sleep normally again once the screen leaves
        // composition.
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // Keyed on the lifecycle owner, so a new owner gets a fresh observer and the old one is
    // removed.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    // Pausing stores the resume position through the model before the screen goes
                    // to the background.
                    model.saveResumeItem()
                }

                Lifecycle.Event.ON_RESUME -> {
                    // The value is null when no player exists yet, which also fails the check and
                    // triggers loading. An observer added to an already resumed lifecycle receives
                    // ON_RESUME, so this also loads the content on first display.
                    val isPlaying = playerLayoutState.value.exoPlayer?.isPlaying
                    if (isPlaying != true) {
                        model.initContent(
                            content.getContentId(),
                            content.channelId,
                            content.nextPlaylistId,
                            context,
                            content.similarContentCard
                        )
                    }
                }

                else -> {
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Besides removing the observer, disposal tells the model that the surface is gone.
            model.onSurfaceDestroyed()
        }
    }

    // Update the progress every second and hide the controller after 5 seconds without interaction
    LaunchedEffect("SEEKER") {
        // The first tick waits one second. The constant key never restarts the effect, so the loop
        // runs until the screen leaves composition.
        delay(1000)
        while (true) {
            // Progress is refreshed through the model once per tick, whether or not the controller
            // is shown.
            model.updateDuration()
            // Example: the last interaction is at 10000 ms. A check at 15000 sees a difference of
            // 5000, which is not above the limit; a check at 16000 sees 6000 and hides the
            // controller. The timestamp is then reset to now rather than 0, so it stays positive.
            if (showController.value && lastInteractionTime.longValue > 0 && System.currentTimeMillis() - lastInteractionTime.longValue > 5000) {
                showController.value = false
                lastInteractionTime.longValue = System.currentTimeMillis()
            }
            delay(1000)
        }
    }

    // Only success states update the layout copy; any other BaseUiState leaves the last copy in
    // place.
    when (viewState) {
        is BaseUiState.SuccessUiState -> {
            // The copy is replaced on every composition that sees a success state, before the
            // requester list is grown and before the UI below reads it.
            playerLayoutState.value = viewState.state
            // Single comment requesters live at index + 3. When size - 3 is below the comment
            // count, the missing requesters are appended. Example: 3 slots and 4 comments give 0
            // < 4, so 4 are added and the size becomes 7, covering indices 3 to 6. On the next
            // pass 4 < 4 is false and nothing is added; a later list of 5 adds one more.
            if (infoFocusRequesters.size - 3 < playerLayoutState.value.comments.size) {
                infoFocusRequesters.addAll(List(playerLayoutState.value.comments.size + 3 - infoFocusRequesters.size) { FocusRequester() })
            }
        }

        else -> {
        }
    }

    // Maps one key press to focus and layout changes and returns whether the press was consumed.
    // Each direction first checks playerState: while LOADING with no controller the key is passed
    // on, and in ERROR it only sends focus to the retry image. Otherwise the branch depends on
    // whether the controller is shown and on playerUiState. Returning false lets the event
    // continue to other handlers and to default focus movement.
    fun handleKeyEvent(key: Key): Boolean {
        when (key) {
            Key.Back -> {
                // From an error or while loading, Back removes the resume item and leaves at once,
                // skipping the layout steps.
                if(playerLayoutState.value.playerState == PlayerState.ERROR || playerLayoutState.value.playerState == PlayerState.LOADING) {
                    model.onRemoveResumeItem(true)
                    navHostController.popBackStack()
                    return true
                }
                // With the controller up, Back only hides it and returns focus to the video; the
                // layout stays as it is.
                if(showController.value) {
                    showController.value = false
                    try {
                        playerFocus.safeRequestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Without the controller, Back undoes one step. Full screen drops the resume
                    // item and leaves the screen. The quality dialog and the info layout return to
                    // full screen. The comments layout returns to the info layout with the
                    // comments card selected.
                    when(playerLayoutState.value.playerUiState) {
                        PlayerUiState.FULL_SCREEN -> {
                            model.onRemoveResumeItem(true)
                            navHostController.popBackStack()
                        }
                        PlayerUiState.QUALITY_DIALOG -> {
                            model.changePlayerState(PlayerUiState.FULL_SCREEN)
                            try {
                                playerFocus.safeRequestFocus()
                            } catch (e: Exception) {
                            }
                            return true
                        }
                        PlayerUiState.SHRUNKED_INFO -> {
                            model.changePlayerState(PlayerUiState.FULL_SCREEN)
                            try {
                                playerFocus.safeRequestFocus()
                            } catch (e: Exception) {
                            }
                            return true
                        }
                        PlayerUiState.SHRUNKED_COMMENTS -> {                              //Comments in shrunk mode
                            try {
                                model.changePlayerState(PlayerUiState.SHRUNKED_INFO)
                                // Focus is freed from the current comment before slot 2 is
                                // focused, and getOrNull keeps an index of -1 or one past the end
                                // from throwing.
                                infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.freeFocus()
                                columnVerticalFocusIdx.intValue = 2
                                infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.safeRequestFocus()
                                return true
                            } catch (e: Exception) {
                                return true
                            }
                        }
                    }
                }
                return true
            }
            Key.DirectionUp -> {
                // While loading without a controller, the key is left unconsumed.
                if(playerLayoutState.value.playerState == PlayerState.LOADING && !showController.value) {
                    return false
                }
                if(playerLayoutState.value.playerState == PlayerState.ERROR) {
                    errorFocus.safeRequestFocus()
                    isErrorButtonFocused = true
                    return true
                }
                // Without the controller, Up walks the layouts upward; with it, Up walks the
                // controller rows.
                if(!showController.value) {
                    when(playerLayoutState.value.playerUiState) {
                        PlayerUiState.FULL_SCREEN -> {
                            // From full screen, Up shrinks the video and keeps focus on it with no
                            // info slot selected (-1), so a later Right starts from slot 0.
                            model.changePlayerState(PlayerUiState.SHRUNKED_INFO)
                            playerFocus.safeRequestFocus()
                            isFocused.value = true
                            columnVerticalFocusIdx.intValue = -1
                            return true
                        }
                        PlayerUiState.QUALITY_DIALOG -> {
                            // The quality dialog moves through its options in the model: false
                            // here for Up, true under Down.
                            model.navigateInQualityDialog(false)
                            return true
                        }
                        PlayerUiState.SHRUNKED_INFO -> {                              //Video in shrunk mode
                            if (!isFocused.value) {                                      //Normally navigating in shrunked
                                // At the artist slot, Up returns to full screen. Otherwise focus
                                // moves up one slot and skips the about slot when the artist has
                                // no about text, because that card is not composed. For example,
                                // from 2 with no about text the index goes 2 → 1 → 0.
                                if (columnVerticalFocusIdx.intValue == 0) {
                                    infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.freeFocus()
                                    model.changePlayerState(PlayerUiState.FULL_SCREEN)
                                    playerFocus.safeRequestFocus()
                                } else {
                                    infoFocusRequesters[columnVerticalFocusIdx.intValue].freeFocus()
                                    columnVerticalFocusIdx.intValue -= 1
                                    if (columnVerticalFocusIdx.intValue == 1 && playerLayoutState.value.artist?.about.isNullOrEmpty()) {
                                        columnVerticalFocusIdx.intValue = 0
                                    }
                                    infoFocusRequesters[columnVerticalFocusIdx.intValue].safeRequestFocus()
                                }
                            } else {
                                // With the video focused, Up returns to full screen.
                                model.changePlayerState(PlayerUiState.FULL_SCREEN)
                            }
                            return true
                        }
                        PlayerUiState.SHRUNKED_COMMENTS -> {                              //Comments in shrunk mode
                            if (!isFocused.value) {
                                // The first single comment (3) leads back to the info layout with
                                // the comments card (2) selected. Deeper comments step up one at a
                                // time. With the video focused, nothing moves and the key is still
                                // consumed.
                                if (columnVerticalFocusIdx.intValue == 3) {
                                    infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.freeFocus()
                                    model.changePlayerState(PlayerUiState.SHRUNKED_INFO)
                                    columnVerticalFocusIdx.intValue -= 1
                                    infoFocusRequesters[columnVerticalFocusIdx.intValue].safeRequestFocus()
                                } else {
                                    infoFocusRequesters[columnVerticalFocusIdx.intValue].freeFocus()
                                    columnVerticalFocusIdx.intValue -= 1
                                    infoFocusRequesters[columnVerticalFocusIdx.intValue].safeRequestFocus()
                                }
                            }
                            return true
                        }
                    }
                } else {                                             //Controller visible
                    // From controller row 1, Up closes the controller and gives focus back to the
                    // video.
                    if(currentVerticalFocusIndex.intValue == 1) {
                        showController.value = false
                        try {
                            verticalFocusRequestList[currentVerticalFocusIndex.intValue].freeFocus()
                            playerFocus.safeRequestFocus()
                        } catch (e: Exception) {
                        }
                        return true
                    }

                    // Without similar content cards, indices above 3 snap to 2, results below 0
                    // become 0, and others go up one. Index 1 never arrives here because of the
                    // check above. Examples: 2 → 1, 3 → 2, 5 → 2.
                    if (playerLayoutState.value.similarContentCard.isEmpty()) {
                        try {
                            currentVerticalFocusIndex.intValue = when {
                                currentVerticalFocusIndex.intValue > 3 -> 2
                                currentVerticalFocusIndex.intValue - 1 < 0 -> 0
                                else -> currentVerticalFocusIndex.intValue - 1
                            }
                            verticalFocusRequestList[currentVerticalFocusIndex.intValue].safeRequestFocus()
                        } catch (_: Exception) {
                        }
                        return true
                    }

                    // With similar content shown, index 4 and above is pulled back to 3 and the
                    // key is passed on for default handling, while 2 and 3 step up one row.
                    // Example: 4 → 3 unconsumed, then 3 → 2 consumed.
                    if (playerLayoutState.value.showSimilarContent) {
                        if (currentVerticalFocusIndex.intValue >= 4) {
                            currentVerticalFocusIndex.intValue = 3
                            return false
                        }
                        if (currentVerticalFocusIndex.intValue in 1..3) {
                            try {
                                currentVerticalFocusIndex.intValue -= 1
                                verticalFocusRequestList[currentVerticalFocusIndex.intValue].safeRequestFocus()
                            } catch (e: Exception) {
                            }
                            return true
                        }
                    } else {
                        // Without similar content, the same steps apply with one row fewer: 3 and
                        // above become 2 and the key is passed on, and 2 steps to 1.
                        if (currentVerticalFocusIndex.intValue >= 3) {
                            currentVerticalFocusIndex.intValue = 2
                            return false
                        }
                        if (currentVerticalFocusIndex.intValue in 1..2) {
                            try {
                                currentVerticalFocusIndex.intValue -= 1
                                verticalFocusRequestList[currentVerticalFocusIndex.intValue].safeRequestFocus()
                            } catch (e: Exception) {
                            }
                            return true
                        }
                    }
                }
                // Any case not handled above is consumed without effect.
                return true
            }
            Key.DirectionDown -> {
                if(playerLayoutState.value.playerState == PlayerState.LOADING && !showController.value) {
                    return false
                }
                if(playerLayoutState.value.playerState == PlayerState.ERROR) {
                    errorFocus.safeRequestFocus()
                    isErrorButtonFocused = true
                    return true
                }
                when(playerLayoutState.value.playerUiState) {
                    PlayerUiState.FULL_SCREEN -> {
                        // Down on a bare full-screen video opens the controller on row 1 and
                        // records the time for auto-hide. Focus is requested 100 ms later, after
                        // the controller has been composed and its row requesters attached.
                        if(!showController.value) {
                            lastInteractionTime.longValue = System.currentTimeMillis()
                            showControllerFixContent()
                            currentVerticalFocusIndex.intValue = 1
                            scope.launch {
                                delay(100)
                                try {
                                    verticalFocusRequestList[currentVerticalFocusIndex.intValue].safeRequestFocus()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            return true
                        } else {
                            // Inside the controller, Down steps one row. Past row 2 the key is
                            // passed on, and the index stops at 3 without similar cards or at most
                            // 4 with them. Example with cards: 2 → 3, 3 → 4, 4 → 5 → 4.
                            currentVerticalFocusIndex.intValue += 1
                            if(currentVerticalFocusIndex.intValue < 3){
                                try {
                                    verticalFocusRequestList[currentVerticalFocusIndex.intValue].safeRequestFocus()
                                } catch (e: Exception) {
                                }
                                return true
                            }
                            else {
                                if(playerLayoutState.value.similarContentCard.isEmpty()) {
                                    currentVerticalFocusIndex.intValue = 3
                                } else {
                                    currentVerticalFocusIndex.intValue = if (currentVerticalFocusIndex.intValue < 4) currentVerticalFocusIndex.intValue else 4
                                }
                                return false
                            }
                        }
                    }
                    PlayerUiState.QUALITY_DIALOG -> {
                        model.navigateInQualityDialog(true)
                        return true
                    }
                    PlayerUiState.SHRUNKED_INFO -> {
                        if (!isFocused.value) {                                            //Normal navigation during info
                            // With no comments and no about text there is nothing below the artist
                            // slot, so Down is consumed and focus stays put.
                            if (playerLayoutState.value.comments.isEmpty() && playerLayoutState.value.artist?.about.isNullOrEmpty()) {
                                return true
                            }
                            // With more than one comment, Down from the comments card opens the
                            // comments layout on the first single comment. From any other slot it
                            // moves down one, skipping a missing about slot.
                            if (playerLayoutState.value.comments.isNotEmpty() && playerLayoutState.value.comments.size != 1) {
                                if (columnVerticalFocusIdx.intValue == 2) {
                                    infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.freeFocus()
                                    model.changePlayerState(PlayerUiState.SHRUNKED_COMMENTS)
                                    columnVerticalFocusIdx.intValue += 1
                                    // Focus is requested after 1000 ms, which is longer than the
                                    // 700 ms fade of the comment list. The coroutine runs on a
                                    // standalone main-thread scope, not on the remembered one.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        delay(1000)
                                        infoFocusRequesters[columnVerticalFocusIdx.intValue].safeRequestFocus()
                                    }
                                } else {
                                    infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.let { it.freeFocus() }
                                    columnVerticalFocusIdx.intValue += 1
                                    if (columnVerticalFocusIdx.intValue == 1 && playerLayoutState.value.artist?.about.isNullOrEmpty()) {
                                        columnVerticalFocusIdx.intValue = 2
                                    }
                                    infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)
                                        ?.safeRequestFocus()
                                }
                            } else {
                                // With at most one comment, the comments card (2) is the lowest
                                // slot, and the final assignment always leaves the index at 1 or
                                // 2. Trace with about text and one comment: 0 → 1, 1 → 2, 2 → 3 →
                                // 2. With about text and no comments: 1 → 2 → 1. With no about
                                // text and one comment: 0 → 1 → 2.
                                infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.freeFocus()
                                columnVerticalFocusIdx.intValue += 1
                                if (columnVerticalFocusIdx.intValue == 1 && playerLayoutState.value.artist?.about.isNullOrEmpty()) {
                                    columnVerticalFocusIdx.intValue = if (playerLayoutState.value.comments.isNotEmpty()) 2 else 0
                                }
                                if (columnVerticalFocusIdx.intValue >= 2 && playerLayoutState.value.comments.isNotEmpty())
                                    columnVerticalFocusIdx.intValue = 2
                                else columnVerticalFocusIdx.intValue = 1
                                infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.safeRequestFocus()
                            }
                        } else {
                            // With the video focused, Down restores full screen.
                            model.changePlayerState(PlayerUiState.FULL_SCREEN)
                        }
                        return true
                    }

                    PlayerUiState.SHRUNKED_COMMENTS -> {
                        if (!isFocused.value) {
                            infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.freeFocus()
                            // Moves to the next single comment and wraps to the first (3) past the
                            // end. Example with 4 comments, where the list size is 7: 6 → 3.
                            columnVerticalFocusIdx.intValue = if ((columnVerticalFocusIdx.intValue + 1) >= infoFocusRequesters.size) 3 else columnVerticalFocusIdx.intValue + 1
                            infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.safeRequestFocus()
                            return true
                        }
                        // The key event is left unconsumed only while the video holds focus.
                        return false
                    }
                }
            }
            Key.DirectionLeft -> {
                if(playerLayoutState.value.playerState == PlayerState.LOADING && !showController.value) {
                    return false
                }
                if(playerLayoutState.value.playerState == PlayerState.ERROR) {
                    errorFocus.safeRequestFocus()
                    isErrorButtonFocused = true
                    return true
                }
                // With the controller up, Left moves one button left on row 2, stopping at 0. On
                // row 1 it calls onBack10secClicked, and other rows ignore it.
                if(showController.value) {
                    if(currentVerticalFocusIndex.intValue == 2) {
                        currentHorizontalFocusIndex = if(currentHorizontalFocusIndex - 1 < 0) 0 else currentHorizontalFocusIndex - 1
                        controllerFocusRequesterList[currentHorizontalFocusIndex].safeRequestFocus()
                    } else if(currentVerticalFocusIndex.intValue == 1) {
                        model.onBack10secClicked()
                    }
                    return true
                }
                // In full screen, Left opens the controller and calls onBack10secClicked. After
                // 500 ms it makes row 1 current and focuses it.
                if(playerLayoutState.value.playerUiState == PlayerUiState.FULL_SCREEN) {
                    lastInteractionTime.longValue = System.currentTimeMillis()
                    showControllerFixContent()
                    model.onBack10secClicked()
                    scope.launch {
                        delay(500)
                        try {
                            currentVerticalFocusIndex.intValue = 1
                            verticalFocusRequestList[currentVerticalFocusIndex.intValue].safeRequestFocus()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return true
                }
                // In every other layout, including the quality dialog, Left moves focus from the
                // info column to the video and clears the slot selection to -1.
                infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.freeFocus()
                columnVerticalFocusIdx.intValue = -1
                isFocused.value = true
                playerFocus.safeRequestFocus()
                return true
            }
            Key.DirectionRight -> {
                if(playerLayoutState.value.playerState == PlayerState.LOADING && !showController.value) {
                    return false
                }
                if(playerLayoutState.value.playerState == PlayerState.ERROR) {
                    errorFocus.safeRequestFocus()
                    isErrorButtonFocused = true
                    return true
                }
                if(showController.value) {
                    if(currentVerticalFocusIndex.intValue == 2) {
                        // Right on row 2 moves one button right and stops at the last of the
                        // eight. On row 1 it calls onNext10secClicked.
                        currentHorizontalFocusIndex = if(currentHorizontalFocusIndex + 1 < controllerFocusRequesterList.size) currentHorizontalFocusIndex + 1 else currentHorizontalFocusIndex
                        controllerFocusRequesterList[currentHorizontalFocusIndex].safeRequestFocus()
                    } else if(currentVerticalFocusIndex.intValue == 1) {
                        model.onNext10secClicked()
                    }
                    return true
                }
                // In the quality dialog, Right moves focus from the video to the option at
                // currentQualityFocusIndex. If the video is not focused, the key is only consumed.
                if(playerLayoutState.value.playerUiState == PlayerUiState.QUALITY_DIALOG) {
                    if(isFocused.value) {
                        isFocused.value = false
                        playerLayoutState.value.qualityFocusRequestList[playerLayoutState.value.currentQualityFocusIndex].safeRequestFocus()
                    }
                    return true
                }
                // In full screen, Right opens the controller and calls onNext10secClicked. After
                // 500 ms row 1 becomes the current index, but no focus request is made.
                if(playerLayoutState.value.playerUiState == PlayerUiState.FULL_SCREEN) {
                    lastInteractionTime.longValue = System.currentTimeMillis()
                    showControllerFixContent()
                    model.onNext10secClicked()
                    scope.launch {
                        delay(500)
                        currentVerticalFocusIndex.intValue = 1
                    }
                    return true
                }
                // In a shrunk layout, Right selects the first slot of the visible list: the artist
                // slot (0) in the info layout or the first single comment (3) in the comments
                // layout. Focus is then freed from the video.
                if(playerLayoutState.value.playerUiState == PlayerUiState.SHRUNKED_INFO) {
                    columnVerticalFocusIdx.intValue = 0
                } else if(playerLayoutState.value.playerUiState == PlayerUiState.SHRUNKED_COMMENTS) {
                    columnVerticalFocusIdx.intValue = 3
                }
                isFocused.value = false
                infoFocusRequesters[columnVerticalFocusIdx.intValue].safeRequestFocus()
                playerFocus.freeFocus()
                return true
            }
            else -> return false
        }
    }
    // The handler sits on the root, so it sees keys from whichever child holds focus. Only KeyDown
    // is handled; KeyUp returns false and is passed on.
    Box(
        modifier = Modifier
            .onKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown) handleKeyEvent(keyEvent.key) else false
            }
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The surface is composed only once the state carries an exoPlayer.
        playerLayoutState.value.exoPlayer?.let { player ->
            val highlightPlayer = isFocused.value && playerLayoutState.value.playerUiState != PlayerUiState.FULL_SCREEN
            // Focus and click come before padding(animatedPadding) and size, so they also cover
            // the padded area. The border and clip follow the size and use the same animated
            // corner radius.
            AndroidExternalSurface(
                modifier = Modifier
                    .padding(end = animatedOffset)
                    .focusRequester(playerFocus)
                    .focusable()
                    .clickable {
                        // Clicking a bare full-screen video toggles playback and opens the
                        // controller directly, without restoreContent. After 100 ms it makes row 2
                        // current and focuses the last used button.
                        if (playerLayoutState.value.playerUiState == PlayerUiState.FULL_SCREEN && !showController.value) {
                            playerFocus.freeFocus()
                            model.togglePlayerPlayback()
                            lastInteractionTime.longValue = System.currentTimeMillis()
                            showController.value = true
                            scope.launch {
                                delay(100)
                                try {
                                    currentVerticalFocusIndex.intValue = 2
                                    controllerFocusRequesterList[currentHorizontalFocusIndex].safeRequestFocus()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else if (isFocused.value) {
                            // In the other layouts, a click on the focused video returns to full
                            // screen.
                            model.changePlayerState(PlayerUiState.FULL_SCREEN)
                        }
                    }
                    .padding(animatedPadding)
                    .size(playerWidth, playerHeight)
                    .border(
                        width = if (highlightPlayer) 4.dp else 0.dp,
                        color = if (highlightPlayer) Color(0xFF29B7EB) else Color.Transparent,
                        shape = RoundedCornerShape(animatedPadding)
                    )
                    .clip(RoundedCornerShape(animatedPadding))
                    .align(Alignment.CenterEnd),
                onInit = {
                    scope.launch {
                        // Focus is requested when the surface initialises, so the video receives
                        // keys first.
                        playerFocus.safeRequestFocus()
                    }
                    onSurface { surface, width, height ->
                        handleSurfaceCreated(model, player, surface, width, height)
                    }
                }
            )
        }
        // The info column is shown only in the info layout. Its three cards hold
        // infoFocusRequesters 0 to 2 and are highlighted by columnVerticalFocusIdx, not by their
        // own focus state.
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .alpha(aboutAlpha)
                .padding(start = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The heading joins the content title and the director name with a dash.
            Text(
                text = "${playerLayoutState.value.content?.title} - ${playerLayoutState.value.content?.director?.name}",
                color = Color.White,
                style = carouselTrackerTypography.titleLarge.copy(fontSize = 20.sp)
            )
            Row(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .width(596.pxToDp())
                    .height(80.pxToDp())
                    .background(
                        if (columnVerticalFocusIdx.intValue == 0) Color.White else _36343b,
                        RoundedCornerShape(16.dp)
                    )
                    .clickable {
                        // Clicks are ignored until a player exists. After that, the artist click
                        // is logged and the artist screen is opened with the director's artistId.
                        if (playerLayoutState.value.exoPlayer == null) return@clickable
                        AppMetricaAnalytic.logEvent(
                            "On Player Video Detail Artist Click",
                            buildMap {
                                put("id", playerLayoutState.value.content?.director?.artistId ?: "")
                                put("name", playerLayoutState.value.content?.director?.name ?: "")
                            }
                        )
                        // The argument is put before navigating so the artist route can read it.
                        navHostController.putArgs(
                            "ARTIST_ID",
                            NavArgArtistId(playerLayoutState.value.content?.director?.artistId ?: "")
                        )
                        navHostController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                    }
                    .focusRequester(infoFocusRequesters[0])
                    .focusable(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Images load through the ImageLoader registered in Koin, clipped to a circle by
                // the large corner radius.
                AsyncImage(
                    model = playerLayoutState.value.content?.director?.poster ?: "",
                    contentDescription = null,
                    imageLoader = getKoin().get<ImageLoader>(),
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .size(52.pxToDp())
                        .clip(RoundedCornerShape(236.pxToDp())),
                    contentScale = ContentScale.Crop,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = playerLayoutState.value.content?.director?.name ?: "",
                    color = if (columnVerticalFocusIdx.intValue == 0) Color.Black else Color.White,
                    style = carouselTrackerTypography.titleMedium.copy(fontSize = 15.sp)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The about card and its slot 1 exist only when the artist has about text. The key
            // handler skips slot 1 in the same case.
            if (!playerLayoutState.value.artist?.about.isNullOrEmpty()) {
                Column(
                    modifier = Modifier
                        .clickable {
                            // Same guard and navigation as the artist row, but under its own
                            // analytics event name.
                            if (playerLayoutState.value.exoPlayer == null) return@clickable
                            AppMetricaAnalytic.logEvent(
                                "On Player Video Detail Artist Detail Click",
                                buildMap {
                                    put("id", playerLayoutState.value.content?.director?.artistId ?: "")
                                    put("name", playerLayoutState.value.content?.director?.name ?: "")
                                }
                            )
                            navHostController.putArgs(
                                "ARTIST_ID",
                                NavArgArtistId(playerLayoutState.value.content?.director?.artistId ?: "")
                            )
                            navHostController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                        }
                        .width(596.pxToDp())
                        .defaultMinSize(minHeight = 133.pxToDp())
                        .padding(vertical = 4.dp)
                        .background(
                            if (columnVerticalFocusIdx.intValue == 1) Color.White else _36343b,
                            RoundedCornerShape(16.dp)
                        )
                        .focusRequester(infoFocusRequesters[1])
                        .focusable()
                ) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.about_singer_title),
                        modifier = Modifier.padding(start = 16.dp),
                        color = if (columnVerticalFocusIdx.intValue == 1) Color.Black else Color.White,
                        style = carouselTrackerTypography.titleLarge.copy(fontSize = 16.sp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = playerLayoutState.value.artist?.about?.let {
                            // The about text is parsed as HTML in legacy mode and flattened to a
                            // plain string, so styling is dropped and only the text shows, cut to
                            // five lines.
                            HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
                        }?.toString() ?: "",
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 8.dp),
                        color = if (columnVerticalFocusIdx.intValue == 1) Color.Black else Color.White,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 5,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 15.sp)
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
            // The comments card previews only the first comment and holds slot 2.
            if (playerLayoutState.value.comments.isNotEmpty()) {
                Column(
                    modifier = Modifier
                        .width(596.pxToDp())
                        .height(133.pxToDp())
                        .background(
                            if (columnVerticalFocusIdx.intValue == 2) Color.White else _36343b,
                            RoundedCornerShape(16.dp)
                        )
                        .clickable {
                            // With a single comment the card has nothing to expand, so the click
                            // does nothing. Otherwise it opens the comments layout with slot 3
                            // focused.
                            if (playerLayoutState.value.comments.size > 1) {
                                model.changePlayerState(PlayerUiState.SHRUNKED_COMMENTS)
                                infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.freeFocus()
                                columnVerticalFocusIdx.intValue = 3
                                infoFocusRequesters.getOrNull(columnVerticalFocusIdx.intValue)?.safeRequestFocus()
                            }
                        }
                        .focusRequester(infoFocusRequesters[2])
                        .focusable()
                ) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.comments_label),
                        modifier = Modifier.padding(start = 16.dp),
                        color = if (columnVerticalFocusIdx.intValue == 2) Color.Black else Color.White,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 16.sp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val firstComment = playerLayoutState.value.comments.firstOrNull()
                        AsyncImage(
                            model = firstComment?.userAvatar ?: "",
                            contentDescription = null,
                            imageLoader = getKoin().get<ImageLoader>(),
                            modifier = Modifier
                                .size(52.pxToDp())
                                .clip(RoundedCornerShape(236.pxToDp())),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "@${firstComment?.userName ?: ""} - ${firstComment?.commentText ?: ""}",
                            color = if (columnVerticalFocusIdx.intValue == 2) Color.Black else Color.White,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3,
                            style = carouselTrackerTypography.titleMedium.copy(fontSize = 15.sp)
                        )
                    }
                }
            }
        }

        // The full list is composed only for more than one comment, the same condition under which
        // Down and the card click open SHRUNKED_COMMENTS.
        if (playerLayoutState.value.comments.size > 1) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.TopStart)
                    .alpha(commentsAlpha)
                    .padding(start = 24.dp)
            ) {
                // Leading 24 dp gap above the first comment.
                item {
                    Spacer(modifier = Modifier.height(24.dp))
                }
                itemsIndexed(playerLayoutState.value.comments) { index, comment ->
                    // Single comments start after the three info slots
                    val itemIndex = index + 3
                    Row(
                        modifier = Modifier
                            .padding(vertical = 4.dp)
                            .width(596.pxToDp())
                            .background(
                                if (columnVerticalFocusIdx.intValue == itemIndex) Color.White else _36343b,
                                RoundedCornerShape(16.dp)
                            )
                            .focusRequester(infoFocusRequesters[itemIndex])
                            .focusable()
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AsyncImage(
                            model = comment.userAvatar ?: "",
                            contentDescription = null,
                            imageLoader = getKoin().get<ImageLoader>(),
                            modifier = Modifier
                                .size(52.pxToDp())
                                .clip(RoundedCornerShape(236.pxToDp())),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "@${comment.userName ?: ""} - ${comment.commentText ?: ""}",
                            color = if (columnVerticalFocusIdx.intValue == itemIndex) Color.Black else Color.White,
                            style = carouselTrackerTypography.titleMedium.copy(fontSize = 15.sp)
                        )
                    }
                }
            }
        }

        if (playerLayoutState.value.playerUiState == PlayerUiState.QUALITY_DIALOG) {
            // QualitySelector returns the new controller visibility, which is written back into
            // showController on every composition while the dialog is shown.
            showController.value = QualitySelector(
                Modifier.align(Alignment.CenterStart),
                playerLayoutState.value,
                model,
                showController.value,
                scope
            )
        }

        if (playerLayoutState.value.playerState == PlayerState.LOADING) {
            // The dismissController flag hides the controller while loading, and
            // onControllerDismissed reports this back to the model.
            if(playerLayoutState.value.dismissController) {
                showController.value = false
                model.onControllerDismissed()
            }
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White
            )
        }
        if (playerLayoutState.value.playerState == PlayerState.ERROR) {
            // The error state hides the controller and shows a retry image that calls retryContent
            // when clicked.
            showController.value = false
            Image(
                modifier = Modifier
                    .clickable {
                        model.retryContent()
                    }
                    .focusRequester(errorFocus)
                    .focusable()
                    .onFocusChanged {
                        isErrorButtonFocused = it.isFocused
                    }
                    .size(48.dp)
                    .align(Alignment.Center),
                painter = painterResource(id = R.drawable.ic_retry),
                contentDescription = null,
            )
            // Focuses the retry image 100 ms after composition, once its requester is attached.
            scope.launch {
                try {
                    delay(100)
                    errorFocus.safeRequestFocus()
                    isErrorButtonFocused = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        if (showController.value) {
            // The controller receives the row and button requesters, the current button index and
            // a callback that refreshes lastInteractionTime, so interaction inside it postpones
            // the auto-hide.
            PlayerController(
                verticalFocusRequestList,
                playerLayoutState.value,
                controllerFocusRequesterList,
                currentHorizontalFocusIndex,
                model,
                { lastInteractionTime.longValue = System.currentTimeMillis() }
            )
        }

    }
}
