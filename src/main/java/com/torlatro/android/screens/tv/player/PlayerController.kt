/*
 * Draws the TV player overlay: a half-transparent black layer holding a title line, a time
 * readout, a seek slider and a row of icon buttons, with a one-item playlist list docked at the
 * bottom. Focus moves through two FocusRequester lists: verticalFocusRequestList indexes 0 to 2
 * target the title, the slider and the button row, and controllerFocusRequesterList indexes 0 to 7
 * target single buttons. When the row itself gains focus, it passes focus on to the button at
 * focusIndex. PlayerControllerItemContent writes the shared firstPlaylistFocused state, which
 * fades the controls out and raises the list together. Each button calls one view model action and
 * then onMoveFocus.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.R
import com.torlatro.android.ext.toMinutesSeconds
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme._f81616
import com.torlatro.android.ui.theme.White
import com.torlatro.android.ui.tv.components.TrackComposerNameComponent
import com.torlatro.android.ui.tv.components.TrackComposerNameComponentData

/**
 * Needs at least three entries in verticalFocusRequestList and eight in
 * controllerFocusRequesterList, because the code indexes them directly and a shorter list throws
 * when it is read. focusIndex picks the button that receives focus when the row is entered. The
 * opt-in covers the experimental Material3 API used by the Slider.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerController(verticalFocusRequestList: List<FocusRequester>,
                     playerUiState: TorlatroPlayerUiState,
                     controllerFocusRequesterList: List<FocusRequester>,
                     focusIndex: Int,
                     torlatroPlayerViewModel: TorlatroPlayerViewModel,
                     onMoveFocus: () -> Unit) {
    
    // Read only by the custom thumb. When the slider has focus, the thumb grows from 16 to 24 dp
    // and its y offset drops from 2 to 0 dp.
    var isSliderFocused by remember { mutableStateOf(false) }
    // Set only by PlayerControllerItemContent. It drives both the fade of the
    // controls and the slide of the list below.
    val firstPlaylistFocused = remember { mutableStateOf(false) }
    // The delegate reads the same MutableState that is passed to PlayerControllerItemContent. A
    // write there recomposes this function and restarts both animations below.
    var isFirstPlaylistFocused by firstPlaylistFocused

    // Alpha changes only drawing. At 0 the controls stay in the layout and can still be focused;
    // they are just invisible.
    val controlsAlpha by animateFloatAsState(
        targetValue = if (!isFirstPlaylistFocused) 1f else 0f,
        animationSpec = tween(durationMillis = 700)
    )

    // Positive values push the bottom-aligned 350 dp list below the overlay's bottom edge. With
    // similar content shown, the offset is 250 dp and about 100 dp of the list shows. With no
    // similar content, or an empty card list, it is 200 dp and about 150 dp shows. When the first
    // playlist has focus, the list ends up at -20 dp whatever the other flags are.
    val targetListOffsetY = when {
        // Фокус в первом плейлисте: поднимаем список
        isFirstPlaylistFocused -> (-20).dp
        !playerUiState.showSimilarContent || playerUiState.similarContentCard.isEmpty() -> 200.dp
        else -> 250.dp
    }

    // The y offset of the list. It uses the same 700 ms tween as controlsAlpha, so the fade and the
    // slide stay in step.
    val listOffsetY by animateDpAsState(
        targetValue = targetListOffsetY,
        animationSpec = tween(durationMillis = 700)
    )
    // A null content or director becomes an empty string, so the name component always gets
    // non-null text.
    val title = playerUiState.content?.title ?: ""
    val directorName = playerUiState.content?.director?.name ?: ""
    // The overlay fills the screen with 50% black. The list is declared after the controls column,
    // so it draws on top of the column where they overlap.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = .5f))
        ,
        contentAlignment = Alignment.TopStart
    ) {
        // 1) Управление (плеер) с альфой
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(top = 80.dp)
                // Привязываем прозрачность к анимированной переменной
                .alpha(alpha = controlsAlpha)
        ) {
            // 1. Имя исполнителя (над seek bar)
            TrackComposerNameComponent(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .focusRequester(verticalFocusRequestList[0])
                    .onFocusChanged { }
                    .focusable()
                ,
                data = TrackComposerNameComponentData(trackName = title, composerName = directorName),
                horizontal = Alignment.Start
            )

            // 2. Длительность (над seek bar)
            Text(
                text = "${playerUiState.currentVideoDuration.toLong().toMinutesSeconds()} / ${playerUiState.currentVideoPosition.toLong().toMinutesSeconds()}",
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(horizontal = 16.dp),
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 16.sp),
            )

            // The slider only shows playerUiState.currentVideoPosition within 0 to
            // currentVideoDuration. Its onValueChange does nothing, so the position always comes
            // from the ui state. The 180° rotation mirrors the whole slider, so the red active
            // track grows from the right edge. verticalFocusRequestList[1] makes it reachable from
            // outside, and its focus flag resizes the thumb.
            Slider(
                enabled = true,
                value = playerUiState.currentVideoPosition,
                onValueChange = { },
                modifier = Modifier
                    .fillMaxWidth()
                    .rotate(180f)
                    .focusRequester(verticalFocusRequestList[1])
                    .onFocusChanged { focusState ->
                        isSliderFocused = focusState.isFocused
                    }
                    .focusable()
                ,
                colors = SliderDefaults.colors(
                    activeTrackColor = _f81616,
                    inactiveTrackColor = White,
                ),
                valueRange = 0f..playerUiState.currentVideoDuration,
                thumb = {
                    Box(
                        modifier = Modifier
                            .offset(y = if(isSliderFocused) 0.dp else 2.dp)
                            .size(if(isSliderFocused) 24.dp else 16.dp)
                            .clip(CircleShape)
                            .background(_f81616)
                    )
                },
            )
            // The button row uses verticalFocusRequestList[2]. It also receives the full
            // controller list and focusIndex so it can forward focus to one button.
            PlayerControllerItems(
                verticalFocusRequestList,
                controllerFocusRequesterList,
                focusIndex,
                torlatroPlayerViewModel,
                onMoveFocus,
                playerUiState
            )
        }
        // The list has a fixed height of 350 dp and keeps its content at the bottom. Its animated
        // offset, not its height, decides how much of it is visible.
        LazyColumn(
            modifier = Modifier
                .offset(y = listOffsetY)
                .height(350.dp)
                .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Bottom
        ) {
            // The list always holds a single item, and the playlists live inside
            // PlayerControllerItemContent.
            item {
                // Список сообщает, когда фокус попадает в первый плейлист
                PlayerControllerItemContent(playerUiState, onMoveFocus, torlatroPlayerViewModel, firstPlaylistFocused)(this)
            }
        }
    }
}

/**
 * Lays out eight 24 dp icons, each inside a 26 dp circle. From left to right they are like (index
 * 7), quality (6), a flexible gap, sound (5), forward 10 s (4), back 10 s (3), next (2), previous
 * (1) and play or pause (0). So the controllerFocusRequesterList index runs right to left: 0 is
 * the rightmost button.
 */
@Composable
private fun PlayerControllerItems(
    verticalFocusRequestList: List<FocusRequester>,
    controllerFocusRequesterList: List<FocusRequester>,
    focusIndex: Int,
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    onMoveFocus: () -> Unit,
    playerUiState: TorlatroPlayerUiState
) {
    // Состояния фокуса для каждой кнопки
    var isPlayButtonFocused by remember { mutableStateOf(false) }
    // Like the play flag above, each flag is set only from its own Image's onFocusChanged. It
    // turns the 26 dp circle behind that icon to 35% white, and back to transparent when focus
    // leaves.
    var isPrevButtonFocused by remember { mutableStateOf(false) }
    var isNextButtonFocused by remember { mutableStateOf(false) }
    var isBack10secFocused by remember { mutableStateOf(false) }
    var isNext10secFocused by remember { mutableStateOf(false) }
    var isQualityFocused by remember { mutableStateOf(false) }
    var isLikedFocused by remember { mutableStateOf(false) }
    var isSoundFocused by remember { mutableStateOf(false) }
    // The Row can take focus itself, for example when vertical navigation reaches
    // verticalFocusRequestList[2]. It does not keep that focus; it hands it to one child button at
    // once.
    Row(modifier = Modifier
        .padding(horizontal = 24.dp)
        .fillMaxWidth()
        .focusRequester(verticalFocusRequestList[2])
        .onFocusChanged { focusState ->
            if (focusState.isFocused) {
                // Example: a focusIndex of 0 sends focus to play or pause, and 7 sends it to like.
                // Any value outside 0..7 throws here when the row is focused.
                controllerFocusRequesterList[focusIndex].requestFocus()
            }
        }
        .focusable()
        ,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Box создаёт зону фокуса вокруг кнопки
        Box(
            modifier = Modifier
                .size(26.dp) // Размер зоны фокуса
                .background(
                    color = Color.White.copy(alpha = if (isLikedFocused) 0.35f else 0f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The heart is filled or empty depending on playerUiState.isLiked. It changes only
            // when a new ui state arrives after the toggle.
            Image(
                painter = painterResource(id = if (playerUiState.isLiked) R.drawable.ic_heart_filled else R.drawable.ic_heart_unfilled),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .focusable()
                    .focusRequester(controllerFocusRequesterList[7])
                    .onFocusChanged { isLikedFocused = it.isFocused }
                    .size(24.dp)
                    .clickable {
                        // The view model call runs before onMoveFocus, as it does for every button
                        // in this row.
                        torlatroPlayerViewModel.onToggleLike()
                        onMoveFocus()
                    },
            )
        }

        // The buttons are separated by fixed 16 dp gaps, except for the weighted spacer below.
        Spacer(Modifier.width(16.dp))

        Box(
            modifier = Modifier
                .size(26.dp) // Размер зоны фокуса
                .background(
                    color = Color.White.copy(alpha = if (isQualityFocused) 0.35f else 0f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Unlike the like and sound icons, this one has a fixed drawable that does not depend
            // on the ui state.
            Image(
                painter = painterResource(id = R.drawable.ic_quality),
                contentDescription = null,
                modifier = Modifier
                    .focusable()
                    .focusRequester(controllerFocusRequesterList[6])
                    .onFocusChanged {
                        // Highlights the quality button's circle while it has focus.
                        isQualityFocused = it.isFocused
                    }
                    .size(24.dp)
                    .align(alignment = Alignment.Center)
                    .clickable {
                        // Asks the view model to show the quality dialog. This composable draws no
                        // dialog itself.
                        torlatroPlayerViewModel.showQualityDialog()
                        onMoveFocus()
                    },
            )
        }

        // Takes up all the free width, so like and quality sit at the left end and the other six
        // buttons at the right end.
        Spacer(Modifier.weight(1f))

        Box(
            modifier = Modifier
                .size(26.dp) // Размер зоны фокуса
                .background(
                    color = Color.White.copy(alpha = if (isSoundFocused) 0.35f else 0f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The icon shows sound off or sound on depending on isMuted. Padding applied after
            // size(24.dp) leaves 16 dp for the drawing inside the 24 dp bounds, so this icon looks
            // smaller than like, quality and the 10 s icons.
            Image(
                painter = painterResource(id = if (playerUiState.isMuted) R.drawable.ic_sound_off else R.drawable.ic_sound_on),
                contentDescription = null,
                modifier = Modifier
                    .focusable()
                    .focusRequester(controllerFocusRequesterList[5])
                    .onFocusChanged { isSoundFocused = it.isFocused }
                    .size(24.dp)
                    .padding(4.dp)
                    .align(alignment = Alignment.Center)
                    .clickable {
                        // The mute state is toggled through the view model, and the new icon comes
                        // from the next ui state.
                        torlatroPlayerViewModel.onMuteClicked()
                        onMoveFocus()
                    },
            )
        }

        // Fixed gap between the sound and forward 10 s buttons.
        Spacer(Modifier.width(16.dp))

        // Контейнер 10sec+            NEXT
        Box(
            modifier = Modifier
                .size(26.dp) // Размер зоны фокуса
                .background(
                    color = Color.White.copy(alpha = if (isNext10secFocused) 0.35f else 0f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Here clickable comes before size in the chain, unlike like, quality and sound. The
            // click still covers the 24 dp box the size sets.
            Image(
                painter = painterResource(id = R.drawable.ic_10sec_forward),
                contentDescription = null,
                modifier = Modifier
                    .focusable()
                    .focusRequester(controllerFocusRequesterList[4])
                    .onFocusChanged { isNext10secFocused = it.isFocused }
                    .clickable {
                        // Forward 10 seconds is handled fully by the view model, and this code
                        // only forwards the click. The slider and time text move when the new
                        // position reaches the ui state.
                        torlatroPlayerViewModel.onNext10secClicked()
                        onMoveFocus()
                    }
                    .size(24.dp)
                    .align(Alignment.Center)
            )
        }

        // Fixed gap between the forward 10 s and back 10 s buttons.
        Spacer(Modifier.width(16.dp))

        // Контейнер 10sec-            BACK
        Box(
            modifier = Modifier
                .size(26.dp) // Размер зоны фокуса
                .background(
                    color = Color.White.copy(alpha = if (isBack10secFocused) 0.35f else 0f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Uses the same layout as forward 10 s, bound to controllerFocusRequesterList[3].
            Image(
                painter = painterResource(id = R.drawable.ic_10sec_back),
                contentDescription = null,
                modifier = Modifier
                    .focusable()
                    .focusRequester(controllerFocusRequesterList[3])
                    .onFocusChanged { isBack10secFocused = it.isFocused }
                    .clickable {
                        // Going back 10 seconds is handled fully by the view model, and this code
                        // only forwards the click. The slider and time text change when the new
                        // position reaches the ui state.
                        torlatroPlayerViewModel.onBack10secClicked()
                        onMoveFocus()
                    }
                    .size(24.dp)
                    .align(Alignment.Center)
            )
        }

        // Fixed gap between the back 10 s and next buttons.
        Spacer(Modifier.width(16.dp))

        Box(
            modifier = Modifier
                .size(26.dp) // Размер зоны фокуса
                .background(
                    color = Color.White.copy(alpha = if (isNextButtonFocused) 0.35f else 0f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Like the sound icon, it has 4 dp padding after size(24.dp), so the drawing is 16 dp.
            Image(
                painter = painterResource(id = R.drawable.ic_next_video),
                contentDescription = null,
                modifier = Modifier
                    .focusable()
                    .focusRequester(controllerFocusRequesterList[2])
                    .onFocusChanged { isNextButtonFocused = it.isFocused }
                    .clickable {
                        // Moving to the next video is handled by the view model. The title, time
                        // and play state shown here come from the ui state it produces.
                        torlatroPlayerViewModel.onNextVideo()
                        onMoveFocus()
                    }
                    .size(24.dp)
                    .padding(4.dp)
                    .align(Alignment.Center)
            )
        }

        // Fixed gap between the next and previous buttons.
        Spacer(Modifier.width(16.dp))

        Box(
            modifier = Modifier
                .size(26.dp) // Размер зоны фокуса
                .background(
                    color = Color.White.copy(alpha = if (isPrevButtonFocused) 0.35f else 0f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Uses the same 16 dp drawing area as next. This button's requester is index 1, next
            // to play or pause at index 0.
            Image(
                painter = painterResource(id = R.drawable.ic_prev_video),
                contentDescription = null,
                modifier = Modifier
                    .align(alignment = Alignment.Center)
                    .focusable()
                    .focusRequester(controllerFocusRequesterList[1])
                    .onFocusChanged { isPrevButtonFocused = it.isFocused }
                    .clickable {
                        // Moving to the previous video is handled by the view model, the same way
                        // as next.
                        torlatroPlayerViewModel.onPreviousVideo()
                        onMoveFocus()
                    }
                    .size(24.dp)
                    .padding(4.dp),
            )
        }

        // Fixed gap between the previous and play or pause buttons.
        Spacer(Modifier.width(16.dp))

        // This is the rightmost button and the only one whose icon comes from the platform
        // drawables, not the app's resources.
        Box(
            modifier = Modifier
                .size(26.dp) // Размер зоны фокуса
                .background(
                    color = Color.White.copy(alpha = if (isPlayButtonFocused) 0.35f else 0f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The platform media icons are tinted white to match the app's own icons.
            val colorFilter = ColorFilter.tint(color = Color.White)
            // The pause icon shows only when playerState is PLAYING. Any other state shows the
            // play icon.
            val painter = if (playerUiState.playerState == PlayerState.PLAYING) painterResource(id = android.R.drawable.ic_media_pause) else painterResource(id = android.R.drawable.ic_media_play)
            // Unlike the other buttons, focusable and the requester come after size and padding
            // here. This Image's requester is controllerFocusRequesterList[0], the default target
            // when focusIndex is 0.
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .align(alignment = Alignment.Center)
                    .size(24.dp)
                    .padding(4.dp)
                    .focusable()
                    .focusRequester(controllerFocusRequesterList[0])
                    .onFocusChanged { isPlayButtonFocused = it.isFocused }
                    .clickable {
                        // This repeats the same PLAYING check as the icon, so the click always
                        // matches what is drawn. A pause icon pauses, and a play icon starts
                        // playback.
                        if (playerUiState.playerState == PlayerState.PLAYING) torlatroPlayerViewModel.onPauseClicked() else torlatroPlayerViewModel.onPlayClicked()
                        onMoveFocus()
                    }
                ,
                colorFilter = colorFilter
            )
        }
    }
}
