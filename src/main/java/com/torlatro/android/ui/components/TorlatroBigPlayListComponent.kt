/*
 * Shows one channel's detail block: a poster, the channel name, an optional play row with content
 * count and duration, and an optional follow or remove row with the follower count. Each button
 * keeps its own focus flag in local state. On every focus change it reports that flag through
 * onButtonFocused and a combined FocusState through onFocusedChange. The caller owns both
 * FocusRequesters, and each one is attached only while its button is shown. Both click handlers
 * hand the same Channel back to the caller.
 */
package com.torlatro.android.ui.components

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.torlatro.android.screens.playlist.FocusState
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

/**
 * showPlayButton and hideFollowButton have opposite polarity: true shows the play row but hides
 * the follow row.
 */
@Composable
fun TorlatroBigPlayListComponent(modifier: Modifier = Modifier,
                                data: Channel,
                                isFollowed: Boolean,
                                playButtonFocusRequester: FocusRequester,
                                followedButtonFocusRequester: FocusRequester,
                                hideFollowButton: Boolean,
                                showPlayButton: Boolean,
                                onPlayClicked: (Channel) -> Unit,
                                onFavoriteClicked: (Channel) -> Unit,
                                onFocusedChange: (FocusState) -> Unit,
                                onButtonFocused: (Boolean) -> Unit,
){


    // These flags survive recomposition, and each button's focus callback reads the other button's
    // flag to build the combined state. If the play button reports losing focus before the follow
    // button reports gaining it, onFocusedChange first gets NONE and then FOLLOW_BUTTON.
    var isPlayButtonFocused by remember { mutableStateOf(false) }
    var isFollowedButtonFocused by remember { mutableStateOf(false) }

    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){

        Spacer(modifier = Modifier.height(64.dp))

        // A null poster becomes an empty model, so no URL is built and nothing is loaded. The
        // ImageLoader is looked up from Koin on each recomposition.
        AsyncImage(
            model = data.poster?.safeAddBaseUrl() ?: "",
            contentDescription = null,
            imageLoader = getKoin().get<ImageLoader>(),
            modifier = Modifier
                .size(374.pxToDp())
                .clip(RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop,
        )

        Text(
            text = data.name,
            modifier = Modifier.padding(top = 16.dp),
            style = carouselTrackerTypography.titleLarge.copy(fontSize = 48.pxToSp()),
            color = Color.White
        )

        // The play button, its focus requester and the count and duration text are all composed
        // only when showPlayButton is true.
        if(showPlayButton){
            Row (
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ){
                TorlatroRoundPlayButton(
                    modifier = Modifier
                        .focusRequester(playButtonFocusRequester) // Attach focus requester
                        .onFocusChanged { focusState ->
                            isPlayButtonFocused = focusState.isFocused

                            // This passes only this button's flag, so the play button losing focus
                            // reports false even when focus is moving to the follow button.
                            onButtonFocused(isPlayButtonFocused)
                            // The play button takes priority over the follow button. The follow
                            // button's callback uses the same expression, so the two must stay in
                            // step.
                            onFocusedChange(
                                if (isPlayButtonFocused) FocusState.PLAY_BUTTON
                                else if (isFollowedButtonFocused) FocusState.FOLLOW_BUTTON
                                else FocusState.NONE
                            )
                        },
                    isFocused = isPlayButtonFocused,
                    buttonSize = 60.pxToDp(),
                ) {
                    onPlayClicked(data)
                }

                Spacer(modifier = Modifier.width(16.dp))

                // The arguments go in order, contentNumber then duration, to match the
                // placeholders of number_video_duration_format. Swapping them would mismatch the
                // resource.
                Text(
                    text = String.format(
                        stringResource(R.string.number_video_duration_format),
                        data.contentNumber,
                        data.duration,
                    ),
                    style = carouselTrackerTypography.titleLarge.copy(fontSize = 21.pxToSp()),
                    color = Color.White
                )
            }
        }

        // This gap is always drawn, even when the play row is hidden.
        Spacer(modifier = Modifier.height(32.dp))

        if(!hideFollowButton){
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The label depends only on the isFollowed parameter. After a click it changes
                // only when the caller recomposes with a new value.
                val label = stringResource(if (isFollowed) R.string.remove else R.string.follow_label)

                TorlatroRoundButton(
                    modifier = Modifier
                        .width(287.pxToDp())
                        .height(68.pxToDp())
                        .focusRequester(followedButtonFocusRequester) // Attach focus requester
                        .onFocusChanged { focusState ->
                            isFollowedButtonFocused = focusState.isFocused

                            onButtonFocused(isFollowedButtonFocused)
                            // This must give the same result as the play button's expression, so
                            // either callback reports a consistent FocusState from the two shared
                            // flags.
                            onFocusedChange(
                                if (isPlayButtonFocused) FocusState.PLAY_BUTTON
                                else if (isFollowedButtonFocused) FocusState.FOLLOW_BUTTON
                                else FocusState.NONE
                            )
                        },
                    text = label,
                    isFocused = isFollowedButtonFocused,
                ){
                    // Nothing here toggles the follow state itself; onFavoriteClicked receives the
                    // channel and the caller decides what to do.
                    onFavoriteClicked(data)
                }

                Spacer(modifier = Modifier.width(16.dp))

                // followed_label is formatted with nFollowers as its single argument.
                Text(
                    text = String.format(
                        stringResource(R.string.followed_label),
                        data.nFollowers
                    ),
                    style = carouselTrackerTypography.titleLarge.copy(fontSize = 21.pxToSp()),
                    color = Color.White
                )
            }
        }
    }

}
