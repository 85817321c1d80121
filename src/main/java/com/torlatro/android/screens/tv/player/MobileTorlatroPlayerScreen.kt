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
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import kotlinx.coroutines.delay
import org.koin.compose.getKoin
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobileTorlatroPlayerScreen(
    model: TorlatroPlayerViewModel = koinViewModel(),
    content: NavArgContent?, navHostController: NavHostController
) {
    // Without content nothing is drawn and no effect or back handler is registered, so this screen
    // renders empty for a null argument.
    content ?: return
    val context = LocalContext.current
    // The composable must be hosted directly in an Activity context; any other context makes this
    // cast throw.
    val activity = context as Activity
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val configuration = LocalConfiguration.current

    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    val uiState = model.uiState.collectAsStateWithLifecycle()
    val window = activity.window

    // Shorter side of the screen, used as the player width in portrait
    val maxWidth = if (configuration.screenWidthDp < configuration.screenHeightDp)
        configuration.screenWidthDp
    else
        configuration.screenHeightDp
    val sheetState = rememberModalBottomSheetState()

    val isPlaylistNameFocused = remember { mutableStateOf(false) }
    // Zero means the controls were never shown by a tap. The auto-hide check in the ticker skips
    // this case.
    val showControlsLastShownAt = remember { mutableLongStateOf(0L) }
    val playerState = remember { mutableStateOf(TorlatroPlayerUiState()) }
    val showPlayerController = remember { mutableStateOf(false) }
    val showSuggestedVideos = remember { mutableStateOf(false) }
    // Turned off while the user drags the slider, so the ticker neither refreshes the position nor
    // auto-hides the controls mid-drag.
    val updateSlider = remember { mutableStateOf(true) }
    val isSliding = remember { mutableStateOf(false) }

    //Visibility state
    val showPlaylistModal = remember { mutableStateOf(false) }
    val showAllCommentsModal = remember { mutableStateOf(false) }
    val showUserPlaylistModal = remember { mutableStateOf(false) }
    val showUserPlaylistModalInFullScreen = remember { mutableStateOf(false) }
    val showAddNamePlaylistDialog = remember { mutableStateOf(false) }
    val isFullScreen = remember { mutableStateOf(false) }
    // Integer dp maths truncates. With a side of 411, the inline player is 411 wide and 411*9/16 =
    // 231 high. In full screen it is 411 high and 411*16/9 = 730 wide.
    val playerHeight = if (!isFullScreen.value) (maxWidth * 9 / 16) else maxWidth
    val playerWidth = if (!isFullScreen.value) maxWidth else (playerHeight * 16 / 9)
    val showSeekFeedback = remember { mutableStateOf(false) }
    val seekDirection = remember { mutableStateOf<String>("") }
    val tapOffset = remember { mutableStateOf(Offset.Zero) }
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
    val modalOffsetY by animateDpAsState(
        targetValue = if (!showPlaylistModal.value && !showAllCommentsModal.value && !showUserPlaylistModal.value) configuration.screenHeightDp.dp else playerHeight.dp,
        animationSpec = tween(durationMillis = 300)
    )
    // The hidden position of -350 matches the 350 dp width of the full-screen playlist panel, so
    // it slides fully out to the left.
    val targetValue = if (showUserPlaylistModalInFullScreen.value) 0.dp else (-350).dp
    val fullScreenPlaylistOffsetX by animateDpAsState(
        targetValue = targetValue,
        animationSpec = tween(durationMillis = 300)
    )

    var chipIdx by remember { mutableIntStateOf(0) }

    // Refreshes the position every second and hides the controls after 5s of inactivity
    LaunchedEffect("SEEKER") {
        while (true) {
            delay(1000)
            if (updateSlider.value) {
                model.updateDuration()
                // Controls hide after more than 5000 ms without a fresh timestamp. Every control
                // interaction that should keep them up rewrites showControlsLastShownAt.
                if (showPlayerController.value && showControlsLastShownAt.longValue > 0 &&
                    System.currentTimeMillis() - showControlsLastShownAt.longValue > 5000
                ) {
                    showPlayerController.value = false
                    // Resetting the timestamp after hiding keeps it non-zero, so a later show must
                    // set a new time before the next 5 s window counts.
                    showControlsLastShownAt.longValue = System.currentTimeMillis()
                }
            }
        }
    }

    // System bars are hidden as soon as the screen appears. If the screen is disposed while the
    // activity keeps running, the bars stay hidden and the orientation is left as it was.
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
    // is resumed therefore delivers ON_CREATE and ON_RESUME at once, which runs initialize and
    // skipAdd on entry. It runs them again if the lifecycle owner changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    model.skipAdd()
                }

                Lifecycle.Event.ON_PAUSE -> {
                    // Pausing the host (for example, going to the background) is passed to the
                    // view model the same way a back press is.
                    model.onBackPressed()
                }

                Lifecycle.Event.ON_CREATE -> {
                    model.initialize(content)
                }

                Lifecycle.Event.ON_DESTROY -> {
                    // The order matters: the player is stopped, then detached from the surface,
                    // and only then dropped from the state. This leaves no surface bound to a
                    // player that is being let go.
                    playerState.value.exoPlayer?.stop()
                    playerState.value.exoPlayer?.setVideoSurface(null)
                    playerState.value.exoPlayer = null
                }

                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Taps on the content under the player are ignored while any of the three bottom modals covers
    // it.
    fun isMainContentVisible(
        showPlaylistModal: MutableState<Boolean>,
        showAllCommentsModal: MutableState<Boolean>,
        showUserPlaylistModal: MutableState<Boolean>
    ) = !showPlaylistModal.value &&
            !showAllCommentsModal.value &&
            !showUserPlaylistModal.value

    // Back closes the topmost layer first: the name dialog, then the suggested videos, the
    // full-screen playlist, the bottom modals, the controls, and full screen. Only with nothing
    // open does it leave the screen.
    BackHandler {
        if (showAddNamePlaylistDialog.value) {
            showAddNamePlaylistDialog.value = false
        } else if (showSuggestedVideos.value) {
            showSuggestedVideos.value = false
        } else if (showUserPlaylistModalInFullScreen.value) {
            showUserPlaylistModalInFullScreen.value = false
        } else if (showUserPlaylistModal.value) {
            showUserPlaylistModal.value = false
        } else if (showAllCommentsModal.value) {
            showAllCommentsModal.value = false
        } else if (showPlaylistModal.value) {
            showPlaylistModal.value = false
        } else if (showPlayerController.value) {
            showPlayerController.value = false
        } else if (isFullScreen.value) {
            isFullScreen.value = false
            // Leaving full screen through back must also restore portrait, matching the exit
            // button and the full-screen toggle.
            ScreenOrientationHelper.lockPortrait(activity)
        } else {
            navHostController.navigateUp()
        }
    }
    model.events.collectAsEffect { event ->
        when (event) {
            TorlatroPlayerUiEvents.NavigateToLogin -> {
                // The argument is stored before navigating, so the profile screen can read it on
                // arrival.
                navHostController.putArgs("LOGIN_NAV_UP", NavArgProfile(true))
                navHostController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            }

            is TorlatroPlayerUiEvents.ShowAlert -> {
                Toast.makeText(context, event.messageRes, Toast.LENGTH_LONG).show()
                // Any alert also closes the playlist-name dialog. This includes alerts raised by
                // createNewPlaylist.
                if (showAddNamePlaylistDialog.value) {
                    showAddNamePlaylistDialog.value = false
                }
            }
        }
    }
    // Only a success state updates the local copy. During other states the last successful player
    // state stays on screen. The success payload must be a TorlatroPlayerUiState, or the cast
    // throws.
    if (uiState.value is BaseUiState.SuccessUiState) {
        val state = (uiState.value as BaseUiState.SuccessUiState).state as TorlatroPlayerUiState
        playerState.value = state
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
                        // While suggested videos cover the player, taps on the video area do
                        // nothing.
                        if (showSuggestedVideos.value) {
                            return@clickable
                        }
                        if (!showPlayerController.value) {
                            // The show time is recorded before the controls appear, so the ticker
                            // has a non-zero start for its 5 s countdown.
                            showControlsLastShownAt.longValue = System.currentTimeMillis()
                            showPlayerController.value = true
                        } else { // if visible, tapping video hides controls
                            showPlayerController.value = false
                        }
                    }
                    .fillMaxWidth()
                    .height(playerHeight.dp)

            ) {
                // Nothing, not even the controls, is drawn in the video box until the view model
                // supplies a player.
                playerState.value.exoPlayer?.let { exoPlayer ->
                    Box(
                        modifier = Modifier
                            .width(playerWidth.dp)
                            .height(playerHeight.dp)
                            .align(Alignment.Center)
                    ) {
                        AndroidExternalSurface(
                            modifier = Modifier.align(if (isFullScreen.value) Alignment.Center else Alignment.TopCenter)
                        ) {
                            // Each new surface is handed to the player, so the video reattaches
                            // after the surface is recreated.
                            onSurface { surface, _, _ ->
                                exoPlayer.setVideoSurface(surface)
                            }
                        }
                    }
                    // ── Controls overlay ──────────────────────────────
                    // Double tap seeks 10 sec back or forward, a single tap hides the controls
                    if (showPlayerController.value) {
                        Box(
                            modifier = Modifier
                                .pointerInput(Unit) {
                                    // The overlay is split at half of its own pixel width. On a
                                    // 1080 px wide overlay, a double tap at x < 540 seeks back and
                                    // anything else seeks forward. Double taps also refresh the
                                    // auto-hide timer.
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
                            // In full screen, the title row acts as the exit control and restores
                            // portrait.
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
                                // The horizontal inset is a sixth of the shorter screen side; for
                                // example, 411 / 6 = 68 dp.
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
                                // Keyed on the flag, so the icon hides 300 ms after it first turns
                                // on. A double tap while it is still showing does not restart that
                                // timer.
                                LaunchedEffect(showSeekFeedback.value) {
                                    delay(300)
                                    showSeekFeedback.value = false
                                }
                            }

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
                                            // bottom modals, because their content column is not
                                            // drawn in full screen.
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
                                            model.toggleMute()
                                            showControlsLastShownAt.longValue = System.currentTimeMillis()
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
                                            // Shares plain text through the system chooser. A null
                                            // title or artist name appears as the text "null".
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
                                            // Opening the user playlists closes the other two
                                            // modals. Full screen uses the side panel instead of
                                            // the bottom modal.
                                            showAllCommentsModal.value = false
                                            showPlaylistModal.value = false
                                            if (isFullScreen.value) {
                                                showUserPlaylistModalInFullScreen.value = true
                                            } else {
                                                showUserPlaylistModal.value = true
                                            }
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
                                    // Shows duration first and position second. Both are passed
                                    // through toLong before formatting.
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
                                // Dragging pauses the ticker through updateSlider and keeps the
                                // controls alive. onValueChangeFinished commits the seek and then
                                // resumes the ticker. The slider range runs from 0 to the current
                                // duration.
                                Slider(
                                    value = playerState.value.currentVideoPosition,
                                    onValueChange = {
                                        isSliding.value = true
                                        updateSlider.value = false
                                        model.onSliderValueChange(it)
                                        showControlsLastShownAt.longValue = System.currentTimeMillis()
                                    },
                                    modifier = Modifier
                                        .padding(bottom = if (isFullScreen.value) 32.dp else 0.dp)
                                        .fillMaxWidth()
                                        .rotate(180f),
                                    enabled = true,
                                    onValueChangeFinished = {
                                        model.onSliderValueChangeFinished()
                                        updateSlider.value = true
                                        isSliding.value = false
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
                                // The stacked preview that opens the suggested videos is shown
                                // only in full screen.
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
                                            // The second and third posters are drawn only when the
                                            // playlist has at least two items. With exactly two,
                                            // the third gets an empty model. The first poster is
                                            // drawn last, so it sits on top of the stack.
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
                    // chipIdx lives in this screen, so the selected chip is kept when the
                    // suggested videos are closed and reopened.
                    if (showSuggestedVideos.value) {
                        SuggestedVideos(
                            playerState.value,
                            chipIdx,
                            model,
                            { chipIdx = it },
                            { showSuggestedVideos.value = false }
                        )
                    }
                    // The full-screen playlist sits inside the video box as a 350 dp side panel.
                    // It uses its own slide-in offset, not the bottom-modal offset.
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
            // The quality sheet opens only while the view model reports the QUALITY_DIALOG state,
            // so closing it is driven from the view model.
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
            // When the view model asks for it, the controls are hidden and the request is
            // acknowledged, so the request takes effect once per load.
            if (playerState.value.playerState == PlayerState.LOADING) {
                if (playerState.value.dismissController) {
                    showPlayerController.value = false
                    model.onControllerDismissed()
                }
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(top = playerHeight.dp / 2)
                        .align(Alignment.TopCenter)
                        .size(32.dp),
                    color = Color.White
                )
            }
            // On error the controls are forced off. The empty click handler takes taps on the
            // video area, so they do not reach the video box's toggle underneath.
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
                        // Next and previous appear only when there is a playlist or similar
                        // content to move to. Retry is always offered.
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
                                .clickable { model.initialize(content) }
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
        // The playlist name is held in the view model, so it survives closing and reopening this
        // dialog.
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
                                    if (!isPlaylistNameFocused.value && playerState.value.newPlaylistName.isEmpty()) {
                                        Text(
                                            text = "Playlist name",
                                            style = carouselTrackerTypography.titleMedium.copy(
                                                fontSize = 12.sp
                                            ),
                                            color = Color.White
                                        )
                                    }
                                },
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = {
                                    keyboardController?.hide()
                                    model.createNewPlaylist()
                                }),
                                singleLine = true,
                                colors = TextFieldDefaults.textFieldColors(
                                    focusedTextColor = Color.White,
                                    unfocusedTextColor = Color.White,
                                    containerColor = Color.Transparent,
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
                        TorlatroRoundButton(
                            Modifier
                                .height(40.dp)
                                .width(70.dp),
                            stringResource(R.string.comment_send_cta_label),
                            playerState.value.isNewPlaylistLoading
                        ) {
                            model.createNewPlaylist()
                        }
                    }
                }
            }
        }
        // Details, comments and similar content exist only in the inline layout. Each callback is
        // ignored while a bottom modal is open.
        if (!isFullScreen.value) {
            MobilePlayerContent(
                playerHeight,
                playerState.value,
                {
                    if (isMainContentVisible(showPlaylistModal, showAllCommentsModal, showUserPlaylistModal)) {
                        AppMetricaAnalytic.logEvent(
                            "On Player Video Detail Artist Click",
                            buildMap {
                                // A missing director is logged and passed on as empty strings, and
                                // navigation to the artist still happens.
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
                    if (isMainContentVisible(showPlaylistModal, showAllCommentsModal, showUserPlaylistModal)) {
                        model.onContentClicked(card)
                    }
                }
            )
        }
        // The three bottom modals share modalOffsetY, so each one slides in under the player and
        // out below the screen with the same animation.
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
