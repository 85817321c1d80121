/*
 * Draws a TV header block for one artist: a round cropped poster, the name, a plain-text
 * description with a see-more toggle, and a row with play, follow/remove and a follower count.
 * Focus is steered by the caller, which passes in two FocusRequesters plus flags that a one-time
 * effect reads to put focus on see-more or on play. Callbacks then let the caller clear those
 * flags. Local focus booleans, updated by onFocusChanged, drive both button highlighting and a
 * preview key handler that reroutes or swallows some D-pad presses.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import androidx.tv.material3.Text
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.R
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.Artist
import com.torlatro.android.ui.theme.carouselTypography
import com.torlatro.android.ui.theme.ctaTypography
import org.koin.compose.getKoin

@Composable
fun TorlatroBigArtistComponent(
    modifier: Modifier = Modifier,
    data: Artist,
    isFollowed: Boolean,
    isSeeMoreExpanded: Boolean,
    needToRestoreFocus: Boolean,
    isFirstBigArtistFocused: Boolean,
    playButtonFocusRequester: FocusRequester,
    seeMoreButtonFocusRequester: FocusRequester,
    onPlayClicked: (Artist) -> Unit,
    onFavoriteClicked: (Artist) -> Unit,
    onSeeMoreClicked: () -> Unit,
    onFocusRestored: () -> Unit,
    onFocusedFirstBigArtist: () -> Unit,
    onFocusMenu: () -> Unit,
) {
    // Created and remembered here, so it survives recomposition and the caller cannot reach it,
    // unlike the play and see-more requesters.
    val favoriteButtonFocusRequester = remember { FocusRequester() }

    // Each flag mirrors one button's focus through onFocusChanged. They are read by the key
    // handler below and passed as selected/focused, so highlight and key routing follow the same
    // state.
    var isPlayButtonFocused by remember { mutableStateOf(false) }
    var isFollowedButtonFocused by remember { mutableStateOf(false) }
    var isSeeMoreButtonFocused by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs only when the composable enters composition. Later changes to
    // either flag do not rerun it. If both flags are true, the play request is made second, so
    // play should end up focused.
    LaunchedEffect(Unit) {
        if (needToRestoreFocus) {
            seeMoreButtonFocusRequester.requestFocus()
            // Reports the restore so the caller can reset needToRestoreFocus and avoid repeating
            // it on a later entry.
            onFocusRestored()
        }

        if (isFirstBigArtistFocused) {
            playButtonFocusRequester.requestFocus()
            onFocusedFirstBigArtist()
        }
    }

    Column(
        modifier = modifier
            .onPreviewKeyEvent { event ->
                var isPrevented = false

                // Only KeyDown is inspected; KeyUp and repeats of other keys fall through with
                // isPrevented still false.
                if (event.type == KeyEventType.KeyDown) {
                    when (event.key) {
                        // Right from see-more or play is consumed and turned into onFocusMenu.
                        // Right from the follow button is not caught, so normal focus search
                        // applies there.
                        Key.DirectionRight -> {
                            if (isSeeMoreButtonFocused || isPlayButtonFocused) {
                                isPrevented = true
                                onFocusMenu()
                            }
                        }
                        Key.DirectionUp -> {
                            // Up is consumed only when see-more is focused, keeping focus in
                            // place. From play or follow, Up moves normally.
                            isPrevented = isSeeMoreButtonFocused
                        }
                        else -> {}
                    }
                }

                isPrevented
            }
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // A null poster becomes an empty model. The loader is fetched from Koin on each
            // composition. The 425 px corner radius is larger than half the 250 px side, so the
            // clip yields a full circle.
            AsyncImage(
                model = data.poster ?: "",
                contentDescription = null,
                imageLoader = getKoin().get<ImageLoader>(),
                modifier = Modifier
                    .size(250.pxToDp())
                    .clip(RoundedCornerShape(425.pxToDp())),
                contentScale = ContentScale.Crop
            )

            Column(
                modifier = Modifier.padding(start = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = data.name ?: "",
                    color = Color.White,
                    style = carouselTypography.titleMedium.copy(
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Normal
                    )
                )

                Spacer(modifier = Modifier.height(8.dp))

                // About text is parsed as legacy HTML and flattened to plain text, so tags are
                // dropped and entities decoded. Null gives an empty string.
                val descriptionText = data.about?.let {
                    HtmlCompat.fromHtml(
                        it,
                        HtmlCompat.FROM_HTML_MODE_LEGACY,
                        null,
                        null
                    ).toString()
                } ?: ""

                // Collapsed shows at most 4 lines with an ellipsis; expanded lifts the limit. The
                // same isSeeMoreExpanded flag switches the button label below, and the caller owns
                // it through onSeeMoreClicked.
                Text(
                    text = descriptionText,
                    color = Color.White,
                    maxLines = if (isSeeMoreExpanded) Int.MAX_VALUE else 4,
                    overflow = TextOverflow.Ellipsis,
                    style = carouselTypography.titleMedium.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal
                    )
                )

                // focusRequester and onFocusChanged sit before focusable so they attach to this
                // button's focus target. That is what lets the caller's requester restore focus
                // here.
                TorlatroRoundButton(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .size(width = 140.dp, height = 50.dp)
                        .focusRequester(seeMoreButtonFocusRequester)
                        .onFocusChanged { isSeeMoreButtonFocused = it.isFocused }
                        .focusable(),
                    text = stringResource(
                        if (isSeeMoreExpanded) R.string.see_less_artist else R.string.see_more_artist
                    ),
                    selected = isSeeMoreButtonFocused,
                    containerColor = Color.White.copy(alpha = 0.2f),
                    contentColor = Color.White,
                    focusedContainerColor = Color.White,
                    focusedContentColor = Color.Black,
                    onClick = { onSeeMoreClicked() }
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Uses the caller's requester so the one-time effect can focus it for the first
            // artist; clicking passes the whole artist back.
            TorlatroRoundPlayButton(
                modifier = Modifier
                    .focusRequester(playButtonFocusRequester)
                    .onFocusChanged { isPlayButtonFocused = it.isFocused }
                    .focusable(),
                focused = isPlayButtonFocused,
                size = 40.dp,
                onClick = { onPlayClicked(data) }
            )

            // The label only reflects isFollowed. Clicking hands the artist to the caller, and
            // this composable keeps no follow state of its own, so the label changes only when the
            // caller passes a new value.
            TorlatroRoundButton(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .width(190.pxToDp())
                    .height(60.pxToDp())
                    .focusRequester(favoriteButtonFocusRequester)
                    .onFocusChanged { isFollowedButtonFocused = it.isFocused }
                    .focusable(),
                text = stringResource(
                    if (isFollowed) R.string.remove else R.string.follow_cta
                ),
                selected = isFollowedButtonFocused,
                onClick = { onFavoriteClicked(data) }
            )

            // The resource string is used as a format pattern with one argument, the follower
            // count. A null count is shown as 0.
            Text(
                text = String.format(
                    stringResource(R.string.followed_label),
                    data.nFollowers ?: 0
                ),
                modifier = Modifier.padding(start = 16.dp),
                color = Color.White,
                style = ctaTypography.labelMedium
            )
        }
    }
}
