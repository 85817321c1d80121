/*
 * Renders a TV playlist header: a poster, the channel name, an optional play row showing content
 * count and duration, and an optional follow row showing the follower count. Focus on the two
 * buttons is held in two remembered boolean states. Each button's focus callback first writes its
 * own flag and then calls updateFocusState, which reports to the caller whether the play button is
 * focused and which button, if any, has focus. The caller passes in the FocusRequesters so it can
 * move focus into either button, and both click callbacks receive the same Channel that was passed
 * in.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.R
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.ext.pxToSp
import com.torlatro.android.ext.safeAddBaseUrl
import com.torlatro.android.network.models.Channel
import com.torlatro.android.screens.tv.playlist.FocusState
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

@Composable
fun TorlatroBigPlayListComponent(
    modifier: Modifier = Modifier,
    data: Channel,
    isFollowed: Boolean,
    playButtonFocusRequester: FocusRequester,
    followedButtonFocusRequester: FocusRequester,
    hideFollowButton: Boolean,
    showPlayButton: Boolean,
    onPlayClicked: (Channel) -> Unit,
    onFavoriteClicked: (Channel) -> Unit,
    onFocusedChange: (FocusState) -> Unit,
    onButtonFocused: (Boolean) -> Unit
) {
    // A plain Int read as dp, reused for the top padding of the title and play row and for the
    // horizontal gap between each button and its label.
    val spacerSize = 16
    // Both flags survive recomposition through remember and drive the buttons' focused and
    // selected look; updateFocusState reads them together, so each must hold the latest focus of
    // its own button.
    val isPlayButtonFocused = remember { mutableStateOf(false) }
    val isFollowedButtonFocused = remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(64.dp))
        // A null poster falls back to an empty-string model, and the ImageLoader is looked up from
        // the Koin container during composition; the 374 pixel size goes through pxToDp before the
        // rounded clip.
        AsyncImage(
            model = data.poster?.safeAddBaseUrl() ?: "",
            contentDescription = null,
            imageLoader = getKoin().get<ImageLoader>(),
            modifier = Modifier
                .size(374.pxToDp())
                .clip(shape = RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop,
        )

        Text(
            modifier = Modifier.padding(top = spacerSize.dp),
            text = data.name,
            color = Color.White,
            style = carouselTrackerTypography.titleLarge.copy(
                fontSize = 48.pxToSp()
            )
        )

        // While showPlayButton is false, playButtonFocusRequester is attached to no node, so
        // requesting focus through it has no target here.
        if (showPlayButton) {
            Row(
                modifier = Modifier.padding(top = spacerSize.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TorlatroRoundPlayButton(
                    modifier = Modifier
                        .focusRequester(playButtonFocusRequester)
                        .onFocusChanged {
                            // The flag is written before updateFocusState runs so the report sees
                            // this button's new state; the follow flag keeps whatever its own last
                            // focus event set.
                            isPlayButtonFocused.value = it.isFocused
                            updateFocusState(
                                onButtonFocused,
                                onFocusedChange,
                                isPlayButtonFocused,
                                isFollowedButtonFocused
                            )
                        },
                    focused = isPlayButtonFocused.value,
                    size = 60.pxToDp()
                ) {
                    onPlayClicked(data)
                }

                Spacer(modifier = Modifier.width(spacerSize.dp))

                // The resource's placeholders are filled with contentNumber first and duration
                // second, so the format string must expect them in that order.
                Text(
                    text = String.format(
                        stringResource(R.string.number_video_duration_format),
                        data.contentNumber,
                        data.duration
                    ),
                    color = Color.White,
                    style = carouselTrackerTypography.titleLarge.copy(
                        fontSize = 21.pxToSp()
                    )
                )
            }
        }

        // This fixed 32dp gap stays in the layout even when both button rows are hidden.
        Spacer(modifier = Modifier.height(32.dp))

        // The label toggles between the remove and follow strings based on isFollowed, while
        // selected reflects focus rather than follow status.
        if (!hideFollowButton) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TorlatroRoundButton(
                    modifier = Modifier
                        .width(287.pxToDp())
                        .height(68.pxToDp())
                        .focusRequester(followedButtonFocusRequester)
                        .onFocusChanged {
                            // Same ordering as the play button: write this flag, then report the
                            // combined state.
                            isFollowedButtonFocused.value = it.isFocused
                            updateFocusState(
                                onButtonFocused,
                                onFocusedChange,
                                isPlayButtonFocused,
                                isFollowedButtonFocused
                            )
                        },
                    text = stringResource(id = if (isFollowed) R.string.remove else R.string.follow_label),
                    selected = isFollowedButtonFocused.value
                ) {
                    onFavoriteClicked(data)
                }

                Spacer(modifier = Modifier.width(spacerSize.dp))

                Text(
                    text = String.format(stringResource(R.string.followed_label), data.nFollowers),
                    color = Color.White,
                    style = carouselTrackerTypography.titleLarge.copy(
                        fontSize = 21.pxToSp()
                    )
                )
            }
        }
    }
}

/**
 * onButtonFocused gets only the play flag, so focus on the follow button reports false. The
 * FocusState is chosen by priority: play, then follow, then NONE. For example, play false and
 * follow true gives onButtonFocused(false) and FOLLOW_BUTTON. If both flags are true, PLAY_BUTTON
 * wins.
 */
private fun updateFocusState(
    onButtonFocused: (Boolean) -> Unit,
    onFocusedChange: (FocusState) -> Unit,
    isPlayButtonFocused: MutableState<Boolean>,
    isFollowedButtonFocused: MutableState<Boolean>
) {
    onButtonFocused(isPlayButtonFocused.value)
    onFocusedChange(
        if (isPlayButtonFocused.value) FocusState.PLAY_BUTTON
        else if (isFollowedButtonFocused.value) FocusState.FOLLOW_BUTTON
        else FocusState.NONE
    )
}
