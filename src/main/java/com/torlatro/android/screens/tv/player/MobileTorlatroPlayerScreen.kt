/*
 * Plays one video for a phone: it draws an ExoPlayer surface, an overlay of playback controls, a
 * landscape full-screen mode and, in portrait, an info list under the video with bottom modals for
 * comments, the playlist and the user's playlists. Data flows one way. The view model's uiState is
 * collected, each success state is copied into the local playerState that all drawing reads, and
 * user actions call view model methods that produce the next state. One-shot events (login,
 * alerts) are handled through collectAsEffect. Visibility and timing live in remembered holders
 * that the private helpers read and write, so the back handler, the tap handlers and the
 * one-second ticking loop all share them. Side effects set keep-screen-on, a wake lock,
 * orientation and system bars, and a lifecycle observer binds the service and loads content on
 * resume.
 */
package com.torlatro.android.screens.tv.player

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.AndroidExternalSurface
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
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
import com.torlatro.android.ext.toMinutesSeconds
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme.grey41
import com.torlatro.android.ui.theme.White
import com.torlatro.android.ui.theme._f81616
import com.torlatro.android.ui.mobile.components.MobileTorlatroVideoItemComponent
import com.torlatro.android.ui.tv.components.ListDirection
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import kotlinx.coroutines.delay
import org.koin.compose.getKoin
import org.koin.compose.viewmodel.koinViewModel
import android.content.Context
import android.os.PowerManager
import android.view.Window
import android.view.WindowManager
import androidx.compose.foundation.AndroidExternalSurfaceScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import com.torlatro.android.network.models.ContentCard
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.text.style.TextOverflow
import com.torlatro.android.ui.theme._00B9F2
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.State
import com.torlatro.android.network.models.CommentItemResponse
import androidx.compose.foundation.lazy.items

/**
 * Screen entry point; model defaults to the view model Koin supplies, content is the navigation
 * argument that names what to play and its playlist, channel and similar cards, and
 * navHostController is used for login, artist navigation and leaving the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileTorlatroPlayerScreen(
    model: TorlatroPlayerViewModel = koinViewModel(),
    content: NavArgContent?, navHostController: NavHostController
) {
    // With no content argument nothing is drawn and no state, effect or back handler is set up,
    // because this return comes before every remember and effect call.
    content ?: return
    val context = LocalContext.current
    // The hosting context must be an Activity, or this cast throws. The activity supplies the
    // window for the system bar and keep-screen-on flags and is the target of every orientation
    // lock on this screen.
    val activity = context as Activity
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val configuration = LocalConfiguration.current

    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED; its value
    // is read once per composition further down and copied into playerState.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val window = activity.window

    // Shorter side of the screen, used as the player width in portrait
    val maxWidth = if (configuration.screenWidthDp < configuration.screenHeightDp)
        configuration.screenWidthDp
    else
        configuration.screenHeightDp
    val sheetState = rememberModalBottomSheetState()

    val isPlaylistNameFocused = remember { mutableStateOf(false) }
    // Milliseconds of the last interaction that should keep the controls up. The initial 0 means
    // no interaction has been stamped, and the ticking loop never auto-hides while the value is 0.
    val showControlsLastShownAt = remember { mutableLongStateOf(0L) }
    // Last successful player state from the view model. Every part of the screen reads this copy
    // rather than uiState, so loading or error states of uiState do not blank the player.
    val playerState = remember { mutableStateOf(TorlatroPlayerUiState()) }
    val showPlayerController = remember { mutableStateOf(false) }
    val showSuggestedVideos = remember { mutableStateOf(false) }
    // True while the slider is not being dragged. While false, the ticking loop neither pulls the
    // position from the view model nor auto-hides the controls, so a drag is not interrupted.
    val updateSlider = remember { mutableStateOf(true) }
    val isSliding = remember { mutableStateOf(false) }

    //Visibility state
    val showPlaylistModal = remember { mutableStateOf(false) }
    val showAllCommentsModal = remember { mutableStateOf(false) }
    val showUserPlaylistModal = remember { mutableStateOf(false) }
    val showUserPlaylistModalInFullScreen = remember { mutableStateOf(false) }
    val showAddNamePlaylistDialog = remember { mutableStateOf(false) }
    val isFullScreen = remember { mutableStateOf(false) }
    // Integer dp arithmetic truncates. Portrait with maxWidth 411 gives height 411*9/16 = 231 and
    // width 411. Full screen with the same maxWidth gives height 411 and width 411*16/9 = 730, so
    // the landscape box keeps 16:9 at the height of the shorter side.
    val playerHeight = if (!isFullScreen.value) (maxWidth * 9 / 16) else maxWidth
    val playerWidth = if (!isFullScreen.value) maxWidth else (playerHeight * 16 / 9)
    val showSeekFeedback = remember { mutableStateOf(false) }
    // After a double tap this holds "forward" or "backward". Only the exact value "forward" picks
    // the forward icon and its alignment, and any other value shows the back variant.
    val seekDirection = remember { mutableStateOf<String>("") }
    val tapOffset = remember { mutableStateOf(Offset.Zero) }
    // Scale and alpha move together over 300 ms: from 0.8 and 0 while hidden to 1.2 and 0.8 while
    // shown. The effect that clears showSeekFeedback also waits 300 ms, so the icon grows and
    // fades in over the same span it stays.
    val seekFeedbackScale by animateFloatAsState(
        targetValue = if (showSeekFeedback.value) 1.2f else 0.8f,
        animationSpec = tween(durationMillis = 300),
        label = "seekFeedbackScale"
    )
    val seekFeedbackAlpha by animateFloatAsState(
        targetValue = if (showSeekFeedback.value) 0.8f else 0.0f,
        animationSpec = tween(durationMillis = 300),
        label = "seekFeedbackAnimation"
    )
    // Y position shared by the three bottom modals. It is the full screen height, below the
    // visible area, when none is open, and the player height otherwise, for example 231 dp on a
    // 411 dp wide portrait screen. Each modal is composed only while its own flag is set, so this
    // animation shows as a slide-in, and a closing modal leaves together with its flag.
    val modalOffsetY by animateDpAsState(
        targetValue = if (!showPlaylistModal.value && !showAllCommentsModal.value && !showUserPlaylistModal.value) configuration.screenHeightDp.dp else playerHeight.dp,
        animationSpec = tween(durationMillis = 300)
    )
    // The side panel slides from -350 dp, its own width and so fully past the left edge, to 0. It
    // too is composed only while its flag is set, so the movement is seen when it opens.
    val targetValue = if (showUserPlaylistModalInFullScreen.value) 0.dp else (-350).dp
    val fullScreenPlaylistOffsetX by animateDpAsState(
        targetValue = targetValue,
        animationSpec = tween(durationMillis = 300)
    )

    // Selected chip in the suggested videos overlay: 0 for the playlist list, 1 for similar
    // content. It is remembered at screen level, so the choice survives closing and reopening the
    // overlay.
    var chipIdx by remember { mutableIntStateOf(0) }

    // Refreshes the position every second and hides the controls after 5s of inactivity
    LaunchedEffect("SEEKER") {
        while (true) {
            delay(1000)
            if (updateSlider.value) {
                model.updateDuration()
                if (showPlayerController.value && showControlsLastShownAt.longValue > 0 &&
                    System.currentTimeMillis() - showControlsLastShownAt.longValue > 5000
                ) {
                    showPlayerController.value = false
                    // Restamping after the hide keeps the value above 0. The next show stamps
                    // again anyway, so the fresh window counts from that tap.
                    showControlsLastShownAt.longValue = System.currentTimeMillis()
                }
            }
        }
    }

    // Keeps the screen awake while the player is shown; runs before the bars are hidden, since
    // its portrait lock shows them.
    DisposableEffect(Unit) {
        screenWakeLockEffect(window, context, activity, isFullScreen)
    }

    // System bars are hidden as soon as the screen appears. If the screen is disposed while the
    // activity keeps running, the bars stay hidden (the wake lock effect frees the orientation).
    DisposableEffect(Unit) {
        WindowInsetsControllerCompat(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        onDispose {
            if (activity.isFinishing) {
                ScreenOrientationHelper.lockPortrait(activity) // only lock if activity is dying
                WindowInsetsControllerCompat(window, window.decorView).apply {
                    show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
                    systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }
    }

    // LifecycleRegistry replays missed events to a newly added observer. Adding it while the owner
    // is resumed therefore delivers ON_RESUME at once, which binds the service and loads the
    // content on entry. It runs again if the lifecycle owner changes.
    DisposableEffect(lifecycleOwner) {
        lifecycleEffect(lifecycleOwner, model, context, content, playerState)
    }

    // Each press closes one layer in the order onBackPressed checks them. Example: in full screen
    // with the controls up, the first press hides the controls, the second leaves full screen and
    // locks portrait, and the third removes the resume item and navigates up.
    BackHandler {
        onBackPressed(
            activity, model, navHostController, showAddNamePlaylistDialog, showPlayerController,
            showSuggestedVideos, showPlaylistModal, showAllCommentsModal, showUserPlaylistModal,
            showUserPlaylistModalInFullScreen, isFullScreen
        )
    }
    // One-shot events from the view model. ShowAlert shows its message as a long toast and also
    // closes the new-playlist dialog whatever message it carries.
    model.events.collectAsEffect { event ->
        when (event) {
            TorlatroPlayerUiEvents.NavigateToLogin -> {
                // The NavArgProfile argument is stored under the LOGIN_NAV_UP key before
                // navigating, so it is already in place when the profile route opens.
                navHostController.putArgs("LOGIN_NAV_UP", NavArgProfile(true))
                navHostController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }

            is TorlatroPlayerUiEvents.ShowAlert -> {
                Toast.makeText(context, event.messageRes, Toast.LENGTH_LONG).show()
                if (showAddNamePlaylistDialog.value) {
                    showAddNamePlaylistDialog.value = false
                }
            }
        }
    }
    // Only a success state updates the local copy. During other states the last successful player
    // state stays on screen.
    if (uiState.value is BaseUiState.SuccessUiState) {
        // This write runs during composition. mutableStateOf compares with structural equality by
        // default, so writing an equal state again does not trigger another recomposition.
        playerState.value = (uiState.value as BaseUiState.SuccessUiState).state
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {

            // ── VIDEO SURFACE ─────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .align(if (isFullScreen.value) Alignment.Center else Alignment.TopCenter)
                    .clickable {
                        // While the suggested videos overlay is open, taps on the video do
                        // nothing, so the overlay can only be left through its own close icon or
                        // back.
                        if (showSuggestedVideos.value) {
                            return@clickable
                        }
                        // Showing the controls stamps the time, so the ticking loop counts the 5 s
                        // from this tap.
                        if (!showPlayerController.value) {
                            showControlsLastShownAt.longValue = System.currentTimeMillis()
                            showPlayerController.value = true
                        } else { // if visible, tapping video hides controls
                            showPlayerController.value = false
                        }
                    }
                    .fillMaxWidth()
                    .height(playerHeight.dp)

            ) {
                // Until the view model supplies an ExoPlayer only the black background is drawn.
                // The surface, the controls overlay, the suggested videos and the full-screen side
                // panel all live inside this block, so none of them appears before a player
                // exists.
                playerState.value.exoPlayer?.let { exoPlayer ->
                    Box(
                        modifier = Modifier
                            .width(playerWidth.dp)
                            .height(playerHeight.dp)
                            .align(Alignment.Center)
                    ) {
                        // The surface fills the playerWidth by playerHeight box, centred in the
                        // full-width video area; in full screen with a 411 dp short side that is
                        // 730 x 411 dp.
                        AndroidExternalSurface(
                            modifier = Modifier.align(if (isFullScreen.value) Alignment.Center else Alignment.TopCenter)
                        ) {
                            attachExoPlayerSurface(model, exoPlayer, this)
                        }
                    }
                    // ── Controls overlay ──────────────────────────────
                    // Double tap seeks 10 sec back or forward, a single tap hides the controls
                    if (showPlayerController.value) {
                        Box(
                            modifier = Modifier
                                .pointerInput(Unit) {
                                    // With onDoubleTap set, detectTapGestures waits out the
                                    // double-tap timeout before reporting a single tap, so onTap
                                    // hides the controls only when no second tap follows.
                                    detectTapGestures(
                                        onDoubleTap = { offset ->
                                            val now = System.currentTimeMillis()
                                            tapOffset.value = offset
                                            if (offset.x < size.width / 2) {
                                                model.onBack10secClicked()
                                                seekDirection.value = "backward"
                                            } else {
                                                model.onNext10secClicked()
                                                seekDirection.value = "forward"
                                            }
                                            showControlsLastShownAt.longValue = now
                                            showSeekFeedback.value = true
                                        },
                                        onTap = {
                                            showPlayerController.value = false
                                        },
                                    )
                                }
                                .fillMaxSize()
                                .background(Color.Black.copy(alpha = 0.5f))
                        ) {
                            // In full screen a title row with an arrow at the top end leaves full
                            // screen: it clears the flag, locks portrait and restamps the time so
                            // the controls stay visible across the switch.
                            if (isFullScreen.value) Row(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .clickable {
                                        isFullScreen.value = false
                                        ScreenOrientationHelper.lockPortrait(activity)
                                        showControlsLastShownAt.longValue =
                                            System.currentTimeMillis()
                                    }
                                    .padding(top = 24.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Spacer(modifier = Modifier.width(16.dp))
                                Text(
                                    text = playerState.value.content?.title ?: "",
                                    modifier = Modifier.padding(vertical = 16.dp),
                                    style = carouselTrackerTypography.titleMedium.copy(
                                        fontSize = 12.sp
                                    ),
                                    color = Color.White
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Image(
                                    painter = painterResource(R.drawable.ic_arrow_left),
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    colorFilter = ColorFilter.tint(Color.White)
                                )
                                Spacer(modifier = Modifier.width(16.dp))
                            }

                            // Seek feedback icon
                            if (showSeekFeedback.value) {
                                Icon(
                                    painter = painterResource(
                                        if (seekDirection.value == "forward") R.drawable.ic_10sec_forward
                                        else R.drawable.ic_10sec_back
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .padding(horizontal = (maxWidth / 6).dp)
                                        .align(
                                            if (seekDirection.value == "forward") Alignment.CenterStart
                                            else Alignment.CenterEnd
                                        )
                                        .size(48.dp)
                                        .graphicsLayer {
                                            alpha = seekFeedbackAlpha
                                            scaleX = seekFeedbackScale
                                            scaleY = seekFeedbackScale
                                        }
                                        .alpha(seekFeedbackAlpha),
                                    tint = Color.White.copy(alpha = 0.8f)
                                )
                                // Keyed on the flag, so each change to true starts one 300 ms
                                // timer that clears it. A second double tap while the flag is
                                // still true leaves the key unchanged and does not restart the
                                // timer.
                                LaunchedEffect(showSeekFeedback.value) {
                                    delay(300)
                                    showSeekFeedback.value = false
                                }
                            }

                            // Centre row: the next-video button comes first on the start side and
                            // the previous-video button last. The middle button shows pause only
                            // in PLAYING and play in every other player state, and tapping it
                            // toggles playback through the view model.
                            Row(modifier = Modifier.align(Alignment.Center)) {
                                TorlatroImageButton(
                                    Modifier.clickable { model.onNextVideo() },
                                    painterResource(R.drawable.ic_next_video),
                                    null
                                )
                                Spacer(modifier = Modifier.width(24.dp))
                                TorlatroImageButton(
                                    Modifier.clickable { model.togglePlayerPlayback() },
                                    if (playerState.value.playerState == PlayerState.PLAYING) {
                                        painterResource(android.R.drawable.ic_media_pause)
                                    } else {
                                        painterResource(android.R.drawable.ic_media_play)
                                    },
                                    null
                                )
                                Spacer(modifier = Modifier.width(24.dp))
                                TorlatroImageButton(
                                    Modifier.clickable { model.onPreviousVideo() },
                                    painterResource(R.drawable.ic_prev_video),
                                    null
                                )
                            }

                            Column(
                                modifier = Modifier
                                    .offset(y = 16.dp)
                                    .align(Alignment.BottomCenter),
                                verticalArrangement = Arrangement.Bottom,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    TorlatroImageButton(
                                        Modifier.clickable {
                                            // Entering full screen locks landscape and closes the
                                            // three bottom modals, whose offset is the portrait
                                            // player height. The full-screen user playlist panel
                                            // is a separate flag and is not touched here. Leaving
                                            // only locks portrait again, and both ways restamp the
                                            // interaction time.
                                            isFullScreen.value = !isFullScreen.value
                                            if (isFullScreen.value) {
                                                ScreenOrientationHelper.lockLandscape(activity)
                                                showPlaylistModal.value = false
                                                showAllCommentsModal.value = false
                                                showUserPlaylistModal.value = false
                                            } else {
                                                ScreenOrientationHelper.lockPortrait(activity)
                                            }
                                            showControlsLastShownAt.longValue = System.currentTimeMillis()
                                        },
                                        painterResource(
                                            if (isFullScreen.value) R.drawable.ic_exit_fullscreen
                                            else R.drawable.ic_fullscreen
                                        ),
                                        null,
                                        24.dp,
                                        16.dp
                                    )
                                    Spacer(modifier = Modifier.width(12.dp))
                                    TorlatroImageButton(
                                        Modifier.clickable {
                                            handleMuteClick(model, showControlsLastShownAt)
                                        },
                                        painterResource(
                                            if (playerState.value.isMuted) R.drawable.ic_sound_off
                                            else R.drawable.ic_sound_on
                                        ),
                                        null,
                                        24.dp,
                                        16.dp
                                    )
                                    Spacer(modifier = Modifier.width(12.dp))
                                    TorlatroImageButton(
                                        Modifier.clickable { model.onToggleLike() },
                                        painterResource(
                                            if (playerState.value.isLiked) R.drawable.ic_heart_filled
                                            else R.drawable.ic_heart_unfilled
                                        ),
                                        null
                                    )
                                    Spacer(modifier = Modifier.width(12.dp))
                                    TorlatroImageButton(
                                        Modifier.clickable {
                                            // The shared text is the title, a dash, the director
                                            // name and a link ending in the content id. Kotlin
                                            // string templates print a null value as the word
                                            // null, so a missing title, name or id appears that
                                            // way.
                                            val intent = Intent(Intent.ACTION_SEND)
                                            intent.type = "text/plain"
                                            val title = playerState.value.content?.title
                                            val name = playerState.value.content?.director?.name
                                            intent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                "$title - $name\n\nhttps://videos.example/v/${playerState.value.content?.id}"
                                            )
                                            (context as Activity).startActivity(Intent.createChooser(intent, ""))
                                        },
                                        painterResource(R.drawable.ic_share),
                                        null
                                    )
                                    Spacer(modifier = Modifier.width(12.dp))
                                    TorlatroImageButton(
                                        Modifier.clickable {
                                            // A guest is sent to login. Otherwise opening the user
                                            // playlists closes the other two modals. Full screen
                                            // uses the side panel instead of the bottom modal.
                                            handleUserPlaylistClick(
                                                model, showAllCommentsModal, showPlaylistModal, isFullScreen,
                                                showUserPlaylistModal, showUserPlaylistModalInFullScreen
                                            )
                                        },
                                        painterResource(R.drawable.ic_playlist),
                                        null
                                    )
                                    Spacer(modifier = Modifier.width(12.dp))
                                    TorlatroImageButton(
                                        Modifier.clickable { model.showQualityDialog() },
                                        painterResource(R.drawable.ic_quality),
                                        null
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    // The left value is the duration and the right one the
                                    // position. Each Float is truncated to Long before
                                    // toMinutesSeconds formats it.
                                    Text(
                                        text = playerState.value.currentVideoDuration.toLong().toMinutesSeconds() +
                                                " / " +
                                                playerState.value.currentVideoPosition.toLong().toMinutesSeconds(),
                                        modifier = Modifier,
                                        style = carouselTrackerTypography.titleMedium.copy(
                                            fontSize = 12.sp
                                        ),
                                        color = Color.White
                                    )
                                }
                                // The slider runs over 0 to the duration, so a duration of 0 gives
                                // the range 0..0. The 180 degree rotation mirrors it, so the
                                // filled part grows from the right end and the thumb's 4 dp y
                                // offset shows upward on screen.
                                Slider(
                                    value = playerState.value.currentVideoPosition,
                                    onValueChange = {
                                        onSliderDragged(model, isSliding, updateSlider, showControlsLastShownAt, it)
                                    },
                                    modifier = Modifier
                                        .padding(bottom = if (isFullScreen.value) 32.dp else 0.dp)
                                        .fillMaxWidth()
                                        .rotate(180f),
                                    enabled = true,
                                    onValueChangeFinished = {
                                        onSliderReleased(model, updateSlider, isSliding)
                                    },
                                    colors = SliderDefaults.colors(
                                        activeTrackColor = _f81616,
                                        inactiveTrackColor = White
                                    ),
                                    thumb = {
                                        Box(
                                            modifier = Modifier
                                                .offset(y = (if (!isSliding.value) 4 else 0).dp)
                                                .size(if (isSliding.value) 24.dp else 12.dp)
                                                .clip(CircleShape)
                                                .background(_f81616)
                                        )
                                    },
                                    valueRange = 0f..playerState.value.currentVideoDuration
                                )
                                // Only in full screen, a stack of posters from playlistContents
                                // opens the suggested videos overlay. Opening it hides the
                                // controls and restamps the time.
                                if (isFullScreen.value) {
                                    Row(
                                        modifier = Modifier
                                            .padding(start = 32.dp, bottom = 32.dp)
                                            .clickable {
                                                showSuggestedVideos.value = true
                                                showPlayerController.value = false
                                                showControlsLastShownAt.longValue =
                                                    System.currentTimeMillis()
                                            },
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Stacked posters of the upcoming playlist videos
                                        Box {
                                            // The back posters need at least two playlist entries.
                                            // With exactly two, index 2 is missing and its image
                                            // gets an empty model. Drawn before the first poster,
                                            // both sit under it, raised 8 and 16 dp at alpha 0.5
                                            // and 0.2.
                                            if (playerState.value.playlistContents.size > 1) {
                                                AsyncImage(
                                                    model = playerState.value.playlistContents[1].poster ?: "",
                                                    contentDescription = null,
                                                    imageLoader = getKoin().get<ImageLoader>(),
                                                    modifier = Modifier
                                                        .offset(y = -(8.dp))
                                                        .border(2.dp, Color.White, RoundedCornerShape(8.dp))
                                                        .alpha(0.5f)
                                                        .align(Alignment.Center)
                                                        .clip(RoundedCornerShape(8.dp))
                                                        .width(100.dp)
                                                        .height(57.dp),
                                                    contentScale = ContentScale.Crop
                                                )
                                                AsyncImage(
                                                    model = playerState.value.playlistContents.getOrNull(2)?.poster ?: "",
                                                    contentDescription = null,
                                                    imageLoader = getKoin().get<ImageLoader>(),
                                                    modifier = Modifier
                                                        .offset(y = -(16.dp))
                                                        .border(2.dp, Color.White, RoundedCornerShape(8.dp))
                                                        .alpha(0.2f)
                                                        .align(Alignment.Center)
                                                        .clip(RoundedCornerShape(8.dp))
                                                        .width(100.dp)
                                                        .height(57.dp),
                                                    contentScale = ContentScale.Crop
                                                )
                                            }
                                            AsyncImage(
                                                model = playerState.value.playlistContents.firstOrNull()?.poster ?: "",
                                                contentDescription = null,
                                                imageLoader = getKoin().get<ImageLoader>(),
                                                modifier = Modifier
                                                    .border(2.dp, Color.White, RoundedCornerShape(8.dp))
                                                    .align(Alignment.Center)
                                                    .clip(RoundedCornerShape(8.dp))
                                                    .width(100.dp)
                                                    .height(57.dp),
                                                contentScale = ContentScale.Crop
                                            )
                                        }
                                        Spacer(modifier = Modifier.width(16.dp))
                                        Text(
                                            text = stringResource(R.string.more_videos_label),
                                            modifier = Modifier
                                                .padding(bottom = 8.dp)
                                                .align(Alignment.CenterVertically),
                                            style = carouselTrackerTypography.titleMedium.copy(
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold
                                            ),
                                            color = Color.White
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // The suggested overlay takes the controls' place: the poster stack that opens
                    // it hides them, and taps on the video are ignored while it is open.
                    if (showSuggestedVideos.value) {
                        SuggestedVideos(
                            playerState.value,
                            chipIdx,
                            model,
                            { chipIdx = it },
                            { showSuggestedVideos.value = false }
                        )
                    }
                    if (showUserPlaylistModalInFullScreen.value) {
                        MobileAllPlaylistModal(
                            Modifier
                                .offset(x = fullScreenPlaylistOffsetX)
                                .background(Color.Black.copy(alpha = 0.6f))
                                .width(350.dp)
                                .fillMaxHeight(),
                            model,
                            playerState.value,
                            playerHeight,
                            { showUserPlaylistModalInFullScreen.value = false },
                            { showAddNamePlaylistDialog.value = true }
                        )
                    }
                }
            }
            // The quality sheet exists only while the view model's playerUiState is
            // QUALITY_DIALOG. Full screen passes Dp.Unspecified, so the sheet is not held to the
            // default maximum width on the wide landscape screen.
            if (playerState.value.playerUiState == PlayerUiState.QUALITY_DIALOG) {
                MobileQualitySelectorDialog(
                    Modifier
                        .background(Color.White)
                        .fillMaxWidth(),
                    sheetState,
                    model,
                    playerState.value,
                    scope,
                    if (isFullScreen.value) Dp.Unspecified else BottomSheetDefaults.SheetMaxWidth
                )
            }
            // dismissController is acted on during composition: the controls are hidden and the
            // view model is told through onControllerDismissed. While the flag stays set in
            // LOADING, each recomposition repeats both steps.
            if (playerState.value.playerState == PlayerState.LOADING) {
                if (playerState.value.dismissController) {
                    showPlayerController.value = false
                    model.onControllerDismissed()
                }
                // The spinner is placed at half the player height from the top, which centres it
                // vertically over the video area.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(top = playerHeight.dp / 2)
                        .align(Alignment.TopCenter)
                        .size(32.dp),
                    color = Color.White
                )
            }
            // In ERROR the controls are forced off on every composition, and a box the size of the
            // video takes their place. It is a later sibling of the video box, so it sits on top,
            // and its empty clickable takes the taps that would otherwise reach the video box and
            // bring the controls back.
            if (playerState.value.playerState == PlayerState.ERROR) {
                showPlayerController.value = false
                Box(
                    modifier = Modifier
                        .clickable { }
                        .fillMaxWidth()
                        .height(playerHeight.dp)
                        .align(Alignment.TopCenter)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.Center),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Next and previous appear only when there is something to switch to,
                        // meaning playlist entries or similar cards; retry is always shown.
                        if (playerState.value.playlistContents.isNotEmpty() ||
                            playerState.value.similarContentCard.isNotEmpty()
                        ) {
                            TorlatroImageButton(
                                Modifier.clickable { model.onNextVideo() },
                                painterResource(R.drawable.ic_next_video),
                                null
                            )
                        }
                        Spacer(modifier = Modifier.width(24.dp))
                        TorlatroImageButton(
                            Modifier
                                .clickable { retryPlayback(model, content, context, playerState) }
                                .size(48.dp),
                            painterResource(R.drawable.ic_retry),
                            null
                        )
                        Spacer(modifier = Modifier.width(24.dp))
                        if (playerState.value.playlistContents.isNotEmpty() ||
                            playerState.value.similarContentCard.isNotEmpty()
                        ) {
                            TorlatroImageButton(
                                Modifier.clickable { model.onPreviousVideo() },
                                painterResource(R.drawable.ic_prev_video),
                                null
                            )
                        }
                    }
                }
            }
        }
        // Dialog for naming a new playlist. It closes on outside dismiss, on its close icon, on
        // back, or when the view model emits ShowAlert. Both the keyboard Done action and the send
        // button call createNewPlaylist.
        if (showAddNamePlaylistDialog.value) {
            Dialog(onDismissRequest = { showAddNamePlaylistDialog.value = false }) {
                Column(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.9f), RoundedCornerShape(16.dp))
                        .padding(16.dp)
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_clear_24),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(16.dp)
                            .size(24.dp)
                            .clickable { showAddNamePlaylistDialog.value = false }
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Row(
                            modifier = Modifier
                                .height(50.dp)
                                .weight(1f)
                                .background(grey41, RoundedCornerShape(100.dp))
                                .border(1.dp, grey41, RoundedCornerShape(100.dp)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The field shows playerState.newPlaylistName, so every keystroke goes
                            // to the view model and returns through uiState before the field
                            // displays it. The clear icon beside it sets the name to an empty
                            // string the same way.
                            TextField(
                                value = playerState.value.newPlaylistName,
                                onValueChange = { model.updateNewPlaylistName(it) },
                                modifier = Modifier
                                    .weight(1f)
                                    .focusable(true)
                                    .onFocusChanged { isPlaylistNameFocused.value = it.isFocused }
                                    .focusRequester(focusRequester),
                                textStyle = carouselTrackerTypography.titleMedium.copy(
                                    fontSize = 12.sp
                                ),
                                placeholder = {
                                    PlaylistNameLabel(isPlaylistNameFocused, playerState)
                                },
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = {
                                    keyboardController?.hide()
                                    model.createNewPlaylist()
                                }),
                                singleLine = true,
                                colors = TextFieldDefaults.colors(
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White,
                                    focusedContainerColor = Color.Transparent,
                                    unfocusedContainerColor = Color.Transparent,
                                    focusedIndicatorColor = Color.Transparent,
                                    unfocusedIndicatorColor = Color.Transparent
                                )
                            )
                            Image(
                                painter = painterResource(R.drawable.ic_clear_24),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(16.dp)
                                    .clickable { model.updateNewPlaylistName("") },
                                colorFilter = ColorFilter.tint(Color.White)
                            )
                            Spacer(modifier = Modifier.width(16.dp))
                        }
                        Spacer(modifier = Modifier.width(16.dp))
                        // The button's spinner follows isNewPlaylistLoading from the player state.
                        TorlatroRoundButton(
                            Modifier
                                .height(40.dp)
                                .width(70.dp),
                            stringResource(R.string.comment_send_cta_label),
                            isLoading = playerState.value.isNewPlaylistLoading
                        ) {
                            model.createNewPlaylist()
                        }
                    }
                }
            }
        }
        // The info list under the video exists only in portrait, because in full screen the player
        // takes the whole screen.
        if (!isFullScreen.value) {
            MobilePlayerContent(
                playerHeight,
                playerState.value,
                {
                    // Each callback first checks that no bottom modal is open, so a tap that
                    // reaches the content while one is up does nothing.
                    if (isMainContentVisible(showPlaylistModal, showAllCommentsModal, showUserPlaylistModal)) {
                        // An artist tap logs an analytics event and then navigates. A missing
                        // artist id or name is logged, and the id passed on, as an empty string.
                        AppMetricaAnalytic.logEvent(
                            "On Player Video Detail Artist Click",
                            buildMap {
                                put("id", playerState.value.content?.director?.artistId ?: "")
                                put("name", playerState.value.content?.director?.name ?: "")
                            }
                        )
                        navHostController.putArgs(
                            "ARTIST_ID",
                            NavArgArtistId(playerState.value.content?.director?.artistId ?: "")
                        )
                        navHostController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                    }
                },
                {
                    if (isMainContentVisible(showPlaylistModal, showAllCommentsModal, showUserPlaylistModal)) {
                        showAllCommentsModal.value = true
                    }
                },
                {
                    if (isMainContentVisible(showPlaylistModal, showAllCommentsModal, showUserPlaylistModal)) {
                        showPlaylistModal.value = true
                    }
                },
                { card ->
                    onSimilarContentSelected(model, showPlaylistModal, showAllCommentsModal, showUserPlaylistModal, card)
                }
            )
        }
        // The three bottom modals are drawn after the content, so they sit above it. They share
        // modalOffsetY and so start at the bottom edge of the video.
        if (showUserPlaylistModal.value) {
            MobileAllPlaylistModal(
                Modifier
                    .offset(y = modalOffsetY)
                    .background(Color.Black)
                    .fillMaxWidth(),
                model,
                playerState.value,
                playerHeight,
                { showUserPlaylistModal.value = false },
                { showAddNamePlaylistDialog.value = true }
            )
        }
        if (showAllCommentsModal.value) {
            MobileAllCommentsBottomSheet(
                Modifier
                    .offset(y = modalOffsetY)
                    .background(Color.Black)
                    .fillMaxWidth(),
                model,
                playerState.value,
                playerHeight,
                { showAllCommentsModal.value = false },
                { keyboardController?.hide() }
            )
        }
        if (showPlaylistModal.value) {
            MobilePlaylistBottomSheet(
                Modifier
                    .offset(y = modalOffsetY)
                    .background(Color.Black)
                    .fillMaxWidth(),
                model,
                playerState.value,
                playerHeight,
                { showPlaylistModal.value = false }
            )
        }
    }
}

/**
 * Small readers and writers for the remembered holders. Passing the holder rather than its value
 * lets a helper read the live value at call time and write changes back into the screen's state.
 */
private fun getBooleanState(state: MutableState<Boolean>) = state.value

private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getLastInteractionTime(state: MutableLongState) = state.longValue

private fun getPlayerUiState(state: MutableState<TorlatroPlayerUiState>) = state.value

private fun getShowPlayerController(state: MutableState<Boolean>) = state.value

private fun setShowPlayerController(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowSuggestedVideos(state: MutableState<Boolean>) = state.value

private fun setShowSuggestedVideos(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getUpdateSlider(state: MutableState<Boolean>) = state.value

private fun setUpdateSlider(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getIsSliding(state: MutableState<Boolean>) = state.value

private fun setIsSliding(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowPlaylistModal(state: MutableState<Boolean>) = state.value

private fun setShowPlaylistModal(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowAllCommentsModal(state: MutableState<Boolean>) = state.value

private fun setShowAllCommentsModal(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowUserPlaylistModal(state: MutableState<Boolean>) = state.value

private fun setShowUserPlaylistModal(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowUserPlaylistModalInFullScreen(state: MutableState<Boolean>) = state.value

private fun setShowUserPlaylistModalInFullScreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowAddNamePlaylistDialog(state: MutableState<Boolean>) = state.value

private fun setShowAddNamePlaylistDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getIsFullScreen(state: MutableState<Boolean>) = state.value

private fun setIsFullScreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getExtraFlag(state: MutableState<Boolean>) = state.value

private fun setExtraFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getTextState(state: MutableState<String>) = state.value

private fun getOffset(state: MutableState<Offset>) = state.value

private fun setOffset(state: MutableState<Offset>, value: Offset) {
    state.value = value
}

private fun getIntState(state: MutableIntState) = state.intValue

/**
 * True when none of the three bottom modals is open; the full-screen side panel is not part of the
 * check. It gates the info list callbacks and the similar-card switch.
 */
private fun isMainContentVisible(
    showPlaylistModal: MutableState<Boolean>,
    showAllCommentsModal: MutableState<Boolean>,
    showUserPlaylistModal: MutableState<Boolean>
) = !getShowPlaylistModal(showPlaylistModal) &&
    !getShowAllCommentsModal(showAllCommentsModal) &&
    !getShowUserPlaylistModal(showUserPlaylistModal)

// Keeps the screen on and holds a partial wake lock while the player is shown.
private fun screenWakeLockEffect(
    window: Window?,
    context: Context,
    activity: Activity,
    isFullScreen: MutableState<Boolean>
): DisposableEffectResult {
    // FLAG_KEEP_SCREEN_ON stops the display from timing out, and the partial wake lock keeps the
    // CPU running even if the screen goes off. The lock is taken without a timeout and is held
    // until this effect is disposed.
    window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    // The context is cast to Activity again, which has the same precondition as the screen itself.
    val powerManager = (context as Activity).getSystemService(Context.POWER_SERVICE) as PowerManager
    val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorlatroPlayer::WakeLock")

    wakeLock.acquire()

    // The effect runs once on entry, while isFullScreen still holds its initial false, so entering
    // the screen always locks portrait.
    if (!getIsFullScreen(isFullScreen)) {
        ScreenOrientationHelper.lockPortrait(activity)
    }

    return screenWakeLockDisposable(window, activity, wakeLock)
}

/**
 * Undo step for screenWakeLockEffect. It clears the keep-screen-on flag, releases the lock only
 * while it is still held, since releasing a reference-counted lock that is not held throws, and
 * unlocks the orientation so the next screen is not left with this screen's lock.
 */
private fun screenWakeLockDisposable(
    window: Window?,
    activity: Activity,
    wakeLock: PowerManager.WakeLock
): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (wakeLock.isHeld) wakeLock.release()
        ScreenOrientationHelper.unlockOrientation(activity)
    }
}

/**
 * Registers an observer on the given owner and returns the disposable that removes it. ON_PAUSE
 * saves the resume item before the surface is cleared. ON_RESUME binds the service and loads
 * content unless a player is already playing.
 */
private fun lifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    model: TorlatroPlayerViewModel,
    context: Context,
    content: NavArgContent,
    playerUiState: MutableState<TorlatroPlayerUiState>
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                model.saveResumeItem()
                model.clearSurfaceForBackgroundPlayback()
            }
            Lifecycle.Event.ON_RESUME -> {
                model.bindService(context)
                // The holder is read when the event arrives, not when the observer is registered,
                // so the check sees the latest player copy. Returning with playback still running
                // skips initContent, while a paused or absent player triggers a fresh load.
                val currentExoPlayer = getPlayerUiState(playerUiState).exoPlayer
                if (currentExoPlayer == null || currentExoPlayer.isPlaying == false) {
                    model.initContent(
                        contentId = content.getContentId(),
                        channelId = content.channelId,
                        nextPlaylistId = content.nextPlaylistId,
                        context = context,
                        similarContentCard = content.similarContentCard
                    )
                }
            }
            else -> Unit
        }
    }

    lifecycleOwner.lifecycle.addObserver(observer)
    return lifecycleViewModelDisposable(model, context, lifecycleOwner, observer)
}

/**
 * The observer is removed before the service is unbound, so no later ON_RESUME can bind the
 * service again after this unbind.
 */
private fun lifecycleViewModelDisposable(
    model: TorlatroPlayerViewModel,
    context: Context,
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver
): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        model.unbindService(context)
    }
}

// Closes the topmost open layer first; leaves the screen only when nothing is open.
private fun onBackPressed(
    activity: Activity,
    model: TorlatroPlayerViewModel,
    navHostController: NavHostController,
    showAddNamePlaylistDialog: MutableState<Boolean>,
    showPlayerController: MutableState<Boolean>,
    showSuggestedVideos: MutableState<Boolean>,
    showPlaylistModal: MutableState<Boolean>,
    showAllCommentsModal: MutableState<Boolean>,
    showUserPlaylistModal: MutableState<Boolean>,
    showUserPlaylistModalInFullScreen: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>
) {
    // Branches are checked top to bottom and only the first true one runs, so one press closes one
    // layer. All four modal flags are cleared together in a single press.
    when {
        getShowAddNamePlaylistDialog(showAddNamePlaylistDialog) -> {
            setShowAddNamePlaylistDialog(showAddNamePlaylistDialog, false)
        }

        getShowPlayerController(showPlayerController) -> {
            setShowPlayerController(showPlayerController, false)
        }

        getShowSuggestedVideos(showSuggestedVideos) -> {
            setShowSuggestedVideos(showSuggestedVideos, false)
        }

        getShowPlaylistModal(showPlaylistModal) ||
            getShowAllCommentsModal(showAllCommentsModal) ||
            getShowUserPlaylistModal(showUserPlaylistModal) ||
            getShowUserPlaylistModalInFullScreen(showUserPlaylistModalInFullScreen) -> {
            setShowPlaylistModal(showPlaylistModal, false)
            setShowAllCommentsModal(showAllCommentsModal, false)
            setShowUserPlaylistModal(showUserPlaylistModal, false)
            setShowUserPlaylistModalInFullScreen(showUserPlaylistModalInFullScreen, false)
        }

        // Leaving full screen here locks portrait like the title row does, but it does not restamp
        // the interaction time.
        getIsFullScreen(isFullScreen) -> {
            setIsFullScreen(isFullScreen, false)
            ScreenOrientationHelper.lockPortrait(activity)
        }

        else -> {
            // Only when nothing is open does back call onRemoveResumeItem with true and then pop
            // this screen.
            model.onRemoveResumeItem(true)
            navHostController.navigateUp()
        }
    }
}

/**
 * Each new surface is handed to the player, and when that surface is destroyed the player's video
 * surface is cleared to null, so the player is never left pointing at a released surface. The
 * model argument is not used by this helper.
 */
private fun attachExoPlayerSurface(
    model: TorlatroPlayerViewModel,
    exoPlayer: ExoPlayer,
    surface: AndroidExternalSurfaceScope
) {
    surface.onSurface { createdSurface, _, _ ->
        exoPlayer.setVideoSurface(createdSurface)
        createdSurface.onDestroyed { exoPlayer.setVideoSurface(null) }
    }
}

/**
 * Muting goes through the view model, and the stamp keeps the controls up for another 5 s window.
 */
private fun handleMuteClick(
    model: TorlatroPlayerViewModel,
    lastInteractionTime: MutableLongState
) {
    model.onMuteClicked()
    setLastInteractionTime(lastInteractionTime, System.currentTimeMillis())
}

/**
 * When logged in, exactly one of the two user playlist flags is set: the bottom modal in portrait,
 * the side panel in full screen. Example: with isFullScreen true the modal flag becomes false and
 * the panel flag true. If checkUserLoggedIn returns false, no flag changes here.
 */
private fun handleUserPlaylistClick(
    model: TorlatroPlayerViewModel,
    showAllCommentsModal: MutableState<Boolean>,
    showPlaylistModal: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>,
    showUserPlaylistModal: MutableState<Boolean>,
    showUserPlaylistModalInFullScreen: MutableState<Boolean>
) {
    if (model.checkUserLoggedIn()) {
        setShowAllCommentsModal(showAllCommentsModal, false)
        setShowPlaylistModal(showPlaylistModal, false)
        setShowUserPlaylistModal(showUserPlaylistModal, !getIsFullScreen(isFullScreen))
        setShowUserPlaylistModalInFullScreen(
            showUserPlaylistModalInFullScreen,
            getIsFullScreen(isFullScreen)
        )
    }
}

/**
 * Ends a drag. The ticking loop resumes and the thumb shrinks back to 12 dp. The view model gets
 * -1f in place of a position, together with true.
 */
private fun onSliderReleased(
    model: TorlatroPlayerViewModel,
    updateSlider: MutableState<Boolean>,
    isSliding: MutableState<Boolean>
) {
    setUpdateSlider(updateSlider, true)
    setIsSliding(isSliding, false)
    model.onDurationChanged(-1f, true)
}

/**
 * Called for every drag step. It marks sliding, which grows the thumb to 24 dp, stops the ticking
 * loop's position pulls and auto-hide, stamps the time, and passes the value to the view model
 * with false.
 */
private fun onSliderDragged(
    model: TorlatroPlayerViewModel,
    isSliding: MutableState<Boolean>,
    updateSlider: MutableState<Boolean>,
    lastInteractionTime: MutableLongState,
    duration: Float
) {
    setIsSliding(isSliding, true)
    setUpdateSlider(updateSlider, false)
    setLastInteractionTime(lastInteractionTime, System.currentTimeMillis())
    model.onDurationChanged(duration, false)
}

/**
 * Prefers the id of the content last held in the player state over the navigation id, so after
 * switching to another video a retry reloads that video. Before any success state the navigation
 * id is used. Channel, next playlist and similar cards always come from the argument.
 */
private fun retryPlayback(
    model: TorlatroPlayerViewModel,
    content: NavArgContent,
    context: Context,
    playerUiState: MutableState<TorlatroPlayerUiState>
) {
    val targetContentId = getPlayerUiState(playerUiState).content?.id ?: content.getContentId()
    model.initContent(
        contentId = targetContentId,
        channelId = content.channelId,
        nextPlaylistId = content.nextPlaylistId,
        context = context,
        similarContentCard = content.similarContentCard
    )
}

/**
 * Ignored while any bottom modal is open. Otherwise it logs an analytics event with the card's id
 * and title and then switches content.
 */
private fun onSimilarContentSelected(
    model: TorlatroPlayerViewModel,
    showPlaylistModal: MutableState<Boolean>,
    showAllCommentsModal: MutableState<Boolean>,
    showUserPlaylistModal: MutableState<Boolean>,
    contentCard: ContentCard
) {
    if (!isMainContentVisible(
            showPlaylistModal = showPlaylistModal,
            showAllCommentsModal = showAllCommentsModal,
            showUserPlaylistModal = showUserPlaylistModal
        )
    ) {
        return
    }

    AppMetricaAnalytic.logEvent(
        eventName = "On Video Change From Similar Content",
        properties = buildMap<String, String> {
            put("id", contentCard.id)
            put("name", contentCard.title)
        }
    )
    // The card's content replaces the current one, with addCurrentContent false and resetData
    // true.
    model.updateContent(contentId = contentCard.id, addCurrentContent = false, resetData = true)
}

// Draws the suggested videos section: a close icon, a row of chips for
// playlist contents and similar content, and a horizontal list of videos.
@Composable
private fun SuggestedVideos(
    state: TorlatroPlayerUiState,
    selectedChip: Int,
    model: TorlatroPlayerViewModel,
    onUpdateChipIdx: (Int) -> Unit,
    onClose: () -> Unit,
) {

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = .5f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_clear_24),
            modifier = Modifier
                .clickable(onClick = onClose)
                .padding(start = 16.dp, top = 48.dp)
                .size(24.dp),
            contentDescription = null
        )

        Row(
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Chip 0 is drawn only with playlist entries and chip 1 only with similar cards. With
            // no playlist entries chip 0 is hidden, yet the starting index 0 still picks the
            // playlist list in suggestedVideosItems.
            if (state.playlistContents.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .clickable(onClick = {
                            onUpdateChipIdx(0)
                        })
                        .background(
                            Color.White.copy(
                                alpha = if (selectedChip == 0) 1.0f else 0.5f
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    val textColor = if (selectedChip == 0) Color.Black else Color.White
                    // Chip 0's label depends on whether similar cards exist. Chip 1 uses the label
                    // that chip 0 shows when there are none.
                    Text(
                        text = stringResource(
                            id = if (state.similarContentCard.isEmpty()) R.string.similar_playlists_label_video
                            else R.string.similar_playlists_video
                        ),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        color = textColor,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                    )
                }
            }
            if (state.similarContentCard.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .clickable(onClick = {
                            onUpdateChipIdx(1)
                        })
                        .background(
                            Color.White.copy(
                                alpha = if (selectedChip == 1) 1.0f else 0.5f
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    val textColor = if (selectedChip == 1) Color.Black else Color.White
                    Text(
                        text = stringResource(id = R.string.similar_playlists_label_video),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        color = textColor,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                    )
                }
            }
        } //end Row
        // Two equal-weight spacers split the free height, which centres the video row vertically
        // under the chips.
        Spacer(
            modifier = Modifier
                .weight(1.0f)
        )
        LazyRow(modifier = Modifier) {
            suggestedVideosItems(selectedChip, state, onClose, model, this)
        } //end Lazy ROw

        Spacer(
            modifier = Modifier
                .weight(1.0f)
        )

    }
}//end func

// Fills the suggested videos row: chip 0 lists the playlist entries other than the current
// content and plays the chosen one, chip 1 lists the similar content cards and switches to one.
private fun suggestedVideosItems(
    selectedChip: Int,
    state: TorlatroPlayerUiState,
    onClose: () -> Unit,
    model: TorlatroPlayerViewModel,
    scope: LazyListScope
) {
    // Chip 0 reads playListContentsCard, a different list from playlistContents, which decides
    // whether the chip is shown. The current content is filtered out by id, and any index other
    // than 0 or 1 yields no items.
    val cards = when (selectedChip) {
        0 -> state.playListContentsCard.filter { it.id != state.content?.id }
        1 -> state.similarContentCard
        else -> emptyList()
    }
    // One click handler is chosen for the whole row from the selected chip and passed to every
    // item.
    val onCardClicked =
        if (selectedChip == 0) SuggestedVideoPlayClick(onClose, state, model) else SuggestedVideoSimilarClick(onClose, model)
    scope.items(cards) { card ->
        MobileTorlatroVideoItemComponent(data = card, direction = ListDirection.HORIZONTAL, onItemClicked = onCardClicked)
    }
}

@Composable
private fun MobilePlayerContent(
    topPadding: Int,
    playerUiState: TorlatroPlayerUiState,
    onArtistClicked: () -> Unit,
    onCommentsClicked: () -> Unit,
    onPlaylistClicked: () -> Unit,
    onContentClicked: (ContentCard) -> Unit
) {
    // The expanded state of the artist info is owned here. It resets whenever this content leaves
    // composition, for example on entering full screen.
    val expanedInfo = remember { mutableStateOf(false) }

    // The top padding is the player height plus 8 dp, so the list starts just under the video the
    // screen draws in the same parent box.
    Box(modifier = Modifier.padding(top = topPadding.dp + 8.dp)) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.TopCenter)
        ) {
            item {
                ArtistInfoItem(onArtistClicked, playerUiState, expanedInfo)
            }
            // When there are comments, a summary item is shown; otherwise an item inviting a first
            // comment is shown. Both open the comments modal through onCommentsClicked.
            if (playerUiState.comments.isNotEmpty()) {
                item {
                    CommentsSummaryItem(
                        playerUiState = playerUiState,
                        onCommentsClicked = onCommentsClicked
                    )
                }
            } else {
                item {
                    WriteCommentItem(
                        onCommentsClicked = onCommentsClicked
                    )
                }
            }
            // Similar cards take priority. When any exist, the playlist entries are not listed
            // here and are reached through the floating bar below.
            if (playerUiState.similarContentCard.isNotEmpty()) {
                items(count = playerUiState.similarContentCard.size) { item ->
                    MobilePlayerCardItem(playerUiState.similarContentCard, onContentClicked)(this, item)
                }
            } else {
                // Playlist entries other than the one currently playing
                val relatedContent = playerUiState.playlistContents.filter { it.id != playerUiState.content?.id }

                items(count = relatedContent.size) { item ->
                    MobilePlayerContentItem(relatedContent, onContentClicked)(this, item)
                }
            }
        }

        // The floating bar uses the same condition, so it appears only when the list shows similar
        // cards. It overlays the list's bottom edge, and tapping it opens the playlist modal.
        if (playerUiState.similarContentCard.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .clickable { onPlaylistClicked() }
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 16.dp)
                    .fillMaxWidth()
                    .background(_00B9F2.copy(alpha = 0.99f), shape = RoundedCornerShape(8.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.padding(horizontal = 8.dp))

                Image(
                    painter = painterResource(id = R.drawable.ic_play_playlist),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )

                Column(
                    modifier = Modifier.padding(
                        horizontal = 16.dp,
                        vertical = 8.dp
                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = playerUiState.content?.title ?: "",
                        color = Color.White,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = playerUiState.content?.director?.name ?: "",
                        color = Color.White,
                        style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
                    )
                }

                Spacer(modifier = Modifier.weight(1f))

                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_up),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(12.dp)
                )
            }
        }
    }
}

/**
 * Displays a modal quality selection sheet for the active video.
 *
 * Example:
 *
 * ```
 * MobileQualitySelectorDialog(modifier = modifier, qualityModalBottomSheetState = qualityModalBottomSheetState, torlatroPlayerViewModel = torlatroPlayerViewModel, playerUiState = playerUiState, coroutineScope = coroutineScope, qualityDialogWidth = qualityDialogWidth)
 * ```
 *
 * @param modifier The modifier applied to the box that hosts the sheet.
 * @param qualityModalBottomSheetState The sheet state controlling the quality picker.
 * @param torlatroPlayerViewModel The view model backing the Torlatro player.
 * @param playerUiState The current immutable UI state emitted by the view model.
 * @param coroutineScope The coroutine scope for launching one-shot work tied to this screen.
 * @param qualityDialogWidth The maximum width of the quality selection sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MobileQualitySelectorDialog(
    modifier: Modifier = Modifier,
    qualityModalBottomSheetState: SheetState,
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    playerUiState: TorlatroPlayerUiState,
    coroutineScope: CoroutineScope,
    qualityDialogWidth: Dp = BottomSheetDefaults.SheetMaxWidth
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        ModalBottomSheet(
            onDismissRequest = {
                torlatroPlayerViewModel.dismissQualityDialog()
            },
            modifier = Modifier,
            sheetState = qualityModalBottomSheetState,
            sheetMaxWidth = qualityDialogWidth
        ) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .background(Color.White))
            {
                // One row per quality label. The radio is selected when the label equals
                // currentQuality, and tapping either the row or the radio makes the same
                // qualityChanged call.
                playerUiState.qualityList.forEachIndexed { _, it ->
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .clickable {
                            qualityChanged(torlatroPlayerViewModel, it, coroutineScope, qualityModalBottomSheetState )
                        },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically) {
                        Spacer(modifier = Modifier.width(8.dp))
                        RadioButton(selected = it == playerUiState.currentQuality,
                            modifier = Modifier,
                            colors = RadioButtonDefaults.colors(selectedColor = Color.Black, unselectedColor = Color.Black),
                            onClick = {
                                qualityChanged(torlatroPlayerViewModel, it, coroutineScope, qualityModalBottomSheetState )
                            })
                        Text(text = it, color = Color.Black, style = carouselTrackerTypography.titleLarge.copy(fontSize = 18.sp))
                        Spacer(modifier = Modifier.width(8.dp))
                    }

                }
            }
        }
    }
}

/**
 * Applies the selected playback quality, then hides the quality sheet and dismisses the dialog
 * shortly after the hide animation.
 *
 * Example:
 *
 * ```
 * qualityChanged(torlatroPlayerViewModel = torlatroPlayerViewModel, selectedQuality = "1080p", coroutineScope = coroutineScope, qualityModalBottomSheetState = qualityModalBottomSheetState)
 * ```
 *
 * @param torlatroPlayerViewModel The view model backing the Torlatro player.
 * @param selectedQuality The video quality selected by the user in the overlay.
 * @param coroutineScope The coroutine scope used to hide the sheet and dismiss the dialog.
 * @param qualityModalBottomSheetState The sheet state controlling the quality picker.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun qualityChanged(
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    selectedQuality: String,
    coroutineScope: CoroutineScope,
    qualityModalBottomSheetState: SheetState
){
    torlatroPlayerViewModel.onQualityClicked(selectedQuality, true)
    // The launch uses the screen's scope, so it keeps running after the sheet leaves composition.
    // dismissQualityDialog is called only after hide() returns and a further 100 ms have passed.
    coroutineScope.launch {
        qualityModalBottomSheetState.hide()
        delay(100)
        torlatroPlayerViewModel.dismissQualityDialog()
    }
}

// Player screen: a comment row with its avatar, name and text, plus small state helpers
// used by the screen.

@Composable
internal fun CommentItemResponse.ShowComment(modifier: Modifier = Modifier) {
    // A null avatar, name or text falls back to an empty string. The 24 dp corner radius is more
    // than half the 32 dp size, so the avatar is clipped to a circle.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        AsyncImage(
            model = userAvatar ?: "",
            contentDescription = null,
            imageLoader = getKoin().get<ImageLoader>(),
            modifier = Modifier
                .padding(start = 16.dp)
                .size(32.dp)
                .clip(RoundedCornerShape(24.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = userName ?: "",
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = commentText ?: "",
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
            )
        }
    }
}

// Accessors for the screen's remembered states.

private fun setLastInteractionTime(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun setPlayerUiStateValue(
    state: MutableState<TorlatroPlayerUiState>,
    value: TorlatroPlayerUiState
) {
    state.value = value
}

private fun setStringStateValue(state: MutableState<String>, value: String) {
    state.value = value
}

private fun firstFloatStateValue(state: State<Float>): Float {
    return state.value
}

private fun secondFloatStateValue(animateAsState: State<Float>): Float {
    return animateAsState.value
}

/**
 * Both Dp readers return the bare number of the Dp, so 16.dp gives 16f.
 */
private fun firstDpStateValue(animateAsState: State<Dp>): Float {
    return animateAsState.value.value
}

private fun secondDpStateValue(animateAsState: State<Dp>): Float {
    return animateAsState.value.value
}

private fun setIntStateValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

@Composable
private fun MobileAllCommentsBottomSheet(
    modifier: Modifier = Modifier,
    model: TorlatroPlayerViewModel,
    state: TorlatroPlayerUiState,
    extraHeight: Int,
    onCloseBottomSheet: () -> Unit,
    onCommentSubmitted: () -> Unit,
) {
    // Focus state for the placeholder hint; it is written by onFocusChanged and passed to
    // CommentHintText.
    val isCommentFocused = remember { mutableStateOf(false) }
    val textFieldFocusRequester = remember { FocusRequester() }

    Box(
        modifier = modifier
            .fillMaxSize(),
    ) {
        Image(
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp)
                .clickable {
                    onCloseBottomSheet()
                }
                .size(24.dp)
                .align(Alignment.TopStart),
            painter = painterResource(id = R.drawable.ic_clear_24),
            contentDescription = null,
        )
        // The sheet fills the screen but is pushed down by the player height, so its lowest
        // extraHeight dp lie below the screen. Padding the list by extraHeight + 64 dp and the
        // input by extraHeight + 24 dp brings both back: with a 231 dp player the input sits 24 dp
        // and the list end 64 dp above the screen edge.
        LazyColumn(
            modifier = Modifier
                .padding(top = 48.dp, bottom = extraHeight.dp + 64.dp)
                .align(Alignment.TopCenter),
        ) {
            // CommentListItem is given the comment list, the outer box scope and the state, and
            // returns a lambda that is called with the item scope and the index.
            items(state.comments.size) { CommentListItem(state.comments, this@Box, state)(this, it) }
        }

        KeyboardAvoidingBox(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp),
            padding = extraHeight.dp + 24.dp,
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    modifier = Modifier
                        .height(50.dp)
                        .weight(1f)
                        .background(
                            color = grey41,
                            shape = RoundedCornerShape(100.dp),
                        )
                        .border(
                            width = 1.dp,
                            color = grey41,
                            shape = RoundedCornerShape(100.dp),
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The field shows state.userComment, so text changes go through the view model
                    // and return through the player state before they are displayed.
                    TextField(
                        modifier = Modifier
                            .weight(1f)
                            .focusable(true)
                            .focusRequester(textFieldFocusRequester)
                            .onFocusChanged { focusState ->
                                isCommentFocused.value = focusState.isFocused
                            },
                        value = state.userComment,
                        onValueChange = {
                            model.updateUserComment(it)
                        },
                        textStyle = carouselTrackerTypography.titleMedium.copy(
                            fontSize = 12.sp,
                        ),
                        placeholder = { CommentHintText(state, isCommentFocused)() },
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                onCommentSubmitted()
                                model.addComment()
                            },
                        ),
                        singleLine = true,
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                    )
                    Image(
                        modifier = Modifier
                            .size(16.dp)
                            .clickable {
                                model.updateUserComment("")
                            },
                        painter = painterResource(id = R.drawable.ic_clear_24),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(Color.White),
                    )
                    Spacer(
                        modifier = Modifier
                            .width(16.dp),
                    )
                }
                Spacer(
                    modifier = Modifier
                        .width(16.dp),
                )
                // The spinner follows state.isSendingCommentLoading. A tap while it is set still
                // reaches onClick unless TorlatroRoundButton blocks it.
                TorlatroRoundButton(
                    modifier = Modifier
                        .height(40.dp)
                        .width(70.dp),
                    text = stringResource(R.string.comment_send_cta_label),
                    isLoading = state.isSendingCommentLoading,
                    onClick = {
                        model.addComment()
                        onCommentSubmitted()
                    },
                )
            }
        }
    }
}

@Composable
private fun MobileAllPlaylistModal(
    modifier: Modifier = Modifier,
    viewModel: TorlatroPlayerViewModel,
    playerUiState: TorlatroPlayerUiState,
    bottomPadding: Int,
    onCloseBottomSheet: () -> Unit,
    onOpenNameDialog: () -> Unit,
) {
    val requester = remember { FocusRequester() }
    Box(modifier = modifier.fillMaxSize()) {
        Image(
            painter = painterResource(id = R.drawable.ic_clear_24),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp)
                .clickable {
                    onCloseBottomSheet()
                }
                .size(24.dp)
                .align(Alignment.TopStart)
        )
        // The user's playlists are listed first, followed by one entry that opens the new-playlist
        // name dialog.
        LazyColumn(modifier = Modifier
            .padding(top = 48.dp, bottom = 48.dp)
            .align(Alignment.TopCenter)
        ) {
            items(playerUiState.userPlaylistContents.size) { i ->
                MobileAllPlaylistModalItem(playerUiState.userPlaylistContents, viewModel)(this, i)
            }
            item {
                MobileAllPlaylistModalAddItem(onOpenNameDialog)(this)
            }
        }
    }
}

@Composable
private fun MobilePlaylistBottomSheet(
    modifier: Modifier = Modifier,
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    playerUiState: TorlatroPlayerUiState,
    bottomPadding: Int,
    onCloseBottomSheet: () -> Unit,
) {
    Box(modifier = modifier) {
        Image(
            painter = painterResource(id = R.drawable.ic_clear_24),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp)
                .clickable {
                    onCloseBottomSheet()
                }
                .size(24.dp)
                .align(Alignment.TopStart)
        )
        // Offset moves the list down 48 dp without shrinking it, and its bottom padding adds the
        // player height to 48 dp. Each playlist item also gets onCloseBottomSheet.
        LazyColumn(modifier = Modifier
            .offset(y = 48.dp)
            .padding(bottom = bottomPadding.dp + 48.dp)
            .align(Alignment.TopCenter)
        ) {
            items(playerUiState.playlistContents.size) {
                MobilePlaylistItemContent(playerUiState.playlistContents, playerUiState, torlatroPlayerViewModel, onCloseBottomSheet)(this, it)
            }
        }
    }
}
