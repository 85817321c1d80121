/*
 * Renders a mobile header for one channel: a cropped poster on the left and, to its right, the
 * channel name, an optional play button and an optional follow block. The caller owns all state;
 * the composable only reads the channel, isFavorite and the two visibility flags, and reports taps
 * by passing the same Channel back to onPlayClicked or onFavoriteClicked.
 */
package com.torlatro.android.ui.mobile.components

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.R
import com.torlatro.android.ext.pxToSp
import com.torlatro.android.ext.safeAddBaseUrl
import com.torlatro.android.network.models.Channel
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import com.torlatro.android.ui.tv.components.TorlatroRoundPlayButton
import org.koin.compose.getKoin

/**
 * The two visibility flags have opposite polarity: the play button shows when showPlayButton is
 * true, while the follow block shows when hideFavoriteButton is false.
 */
@Composable
fun MobileTorlatroBigPlayListComponent(
    modifier: Modifier = Modifier,
    data: Channel,
    isFavorite: Boolean,
    hideFavoriteButton: Boolean,
    showPlayButton: Boolean,
    onPlayClicked: (Channel) -> Unit,
    onFavoriteClicked: (Channel) -> Unit,
) {
    Row(
        modifier = modifier.padding(top = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // A null poster becomes an empty model string rather than dropping the image, so the 200dp
        // rounded slot is always laid out; the ImageLoader is fetched from the Koin container on
        // every composition.
        AsyncImage(
            model = data.poster?.safeAddBaseUrl() ?: "",
            imageLoader = getKoin().get<ImageLoader>(),
            contentDescription = null,
            modifier = Modifier
                .size(200.dp)
                .clip(RoundedCornerShape(10.dp)),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier.padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title size goes through pxToSp, unlike the fixed 12.sp used for the follower
            // count below.
            Text(
                text = data.name,
                modifier = Modifier.padding(top = 16.dp),
                color = Color.White,
                style = carouselTrackerTypography.titleLarge.copy(
                    fontSize = 48.pxToSp()
                )
            )
            if (showPlayButton) {
                Row(
                    modifier = Modifier.padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The click lambda captures data, so the callback always receives the channel
                    // this header is showing.
                    TorlatroRoundPlayButton(
                        modifier = Modifier,
                        false,
                        size = 40.dp,
                        onClick = { onPlayClicked(data) }
                    )
                }
            }

            // This spacer sits outside both conditionals, so the 32dp gap remains even when both
            // buttons are hidden.
            Spacer(modifier = Modifier.height(32.dp))
            if (!hideFavoriteButton) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The label only reflects isFavorite; the callback gets no new state, so the
                    // caller must decide whether a tap follows or removes and recompose with the
                    // updated flag.
                    TorlatroRoundButton(
                        modifier = Modifier
                            .width(100.dp)
                            .height(30.dp),
                        text = stringResource(id = if (isFavorite) R.string.remove else R.string.follow_label),
                        onClick = { onFavoriteClicked(data) }
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // followed_label is used as a format pattern filled with nFollowers through
                    // String.format, so the resource needs exactly one matching placeholder or
                    // formatting fails at runtime.
                    Text(
                        text = stringResource(id = R.string.followed_label).format(data.nFollowers),
                        modifier = Modifier.padding(start = 16.dp),
                        color = Color.White,
                        style = carouselTrackerTypography.titleLarge.copy(
                            fontSize = 12.sp
                        )
                    )
                }
            }
        }
    }
}
