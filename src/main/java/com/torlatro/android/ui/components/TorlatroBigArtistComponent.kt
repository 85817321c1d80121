/*
 * Renders a TV artist header: a circular poster beside the artist name, a plain-text biography and
 * a see more/less button, followed by a row with a play button, a follow/remove button and a
 * follower count. The caller owns the focus requesters for the play and see-more buttons, and
 * passes flags that ask this composable to move focus to one of them once on first composition,
 * after which it reports back through the matching callback. Local focus flags drive both the
 * selected styling of each button and a preview key handler on the outer column. Clicks go
 * straight to the caller's lambdas, and play and follow pass the artist along.
 */
package com.torlatro.android.ui.components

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
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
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
    isExpanded: Boolean,
    needToRestoreFocus: Boolean,
    isFirstBigArtistFocused: Boolean,
    playButtonFocusRequester: FocusRequester,
    seeMoreButtonFocusRequester: FocusRequester,
    onPlayClicked: (Artist) -> Unit,
    onFavoriteClicked: (Artist) -> Unit,
    onSeeMoreClicked: () -> Unit,
    onFocusRestored: () -> Unit,
    onFocusedFirstBigArtist: () -> Unit,
    onFocusMenu: () -> Unit
) {
    // Attached only to the follow button and never requested here, so this button gets focus only
    // through normal directional navigation.
    val follow = remember { FocusRequester() }
    // These three flags are written only by the buttons' onFocusChanged handlers and are read by
    // both the key handler and each button's isSelected.
    var isPlayButtonFocused by remember { mutableStateOf(false) }
    var isFollowedButtonFocused by remember { mutableStateOf(false) }
    var isSeeMoreButtonFocused by remember { mutableStateOf(false) }
    // Keyed on Unit, so this runs once per entry into composition and later changes to either flag
    // do not re-run it. If both flags are true, see-more is requested first and then play, so
    // focus ends on play. The callbacks let the caller clear its flags so a recomposition does not
    // repeat the request.
    LaunchedEffect(Unit) {
        if (needToRestoreFocus) {
            seeMoreButtonFocusRequester.requestFocus()
            onFocusRestored()
        }
        if (isFirstBigArtistFocused) {
            playButtonFocusRequester.requestFocus()
            onFocusedFirstBigArtist()
        }
    }
    Column(
        modifier =
            modifier
                .onPreviewKeyEvent {
                    // Preview events reach this column before the focused child, and returning
                    // true consumes the key so focus does not move.
                    var result = false
                    when (it.type) {
                        KeyEventType.KeyDown -> {
                            when (it.key) {
                                // Right from see-more or play hands focus to the menu instead of
                                // moving within the row. Right from the follow button is not
                                // consumed.
                                Key.DirectionRight -> {
                                    if (isSeeMoreButtonFocused ||
                                        isPlayButtonFocused
                                    ) {
                                        onFocusMenu()
                                        result = true
                                    }
                                }

                                // Up on see-more is swallowed with no action, which keeps focus on
                                // that button.
                                Key.DirectionUp -> {
                                    if (isSeeMoreButtonFocused) {
                                        result = true
                                    }
                                }
                            }
                        }

                        else -> {}
                    }
                    result
                }
                .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // A null poster becomes an empty model. The image loader comes from Koin on each
            // composition.
            AsyncImage(
                model = data.poster ?: "",
                contentDescription = null,
                imageLoader = getKoin().get<ImageLoader>(),
                modifier =
                    Modifier
                        .size(pxToDp(250))
                        .clip(
                            RoundedCornerShape(pxToDp(425)),
                        ),
                contentScale = ContentScale.Crop,
            )
            Column(
                modifier = Modifier.padding(start = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = data.name ?: "",
                    color = Color.White,
                    style =
                        carouselTypography.titleMedium.copy(
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Parses the bio as HTML in legacy mode and keeps only its text, so tags and
                // entities do not show. A null bio gives an empty string.
                val aboutArtist = data.about?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() } ?: ""
                Text(
                    text = aboutArtist,
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 4,
                    style =
                        carouselTypography.titleMedium.copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                )
                // focusRequester and onFocusChanged come before focusable, so both apply to this
                // button's own focus target.
                TorlatroRoundButton(
                    Modifier
                        .padding(top = 8.dp)
                        .size(width = 140.dp, height = 50.dp)
                        .focusRequester(seeMoreButtonFocusRequester)
                        .onFocusChanged { focusState ->
                            isSeeMoreButtonFocused = focusState.isFocused
                        }
                        .focusable(),
                    stringResource(id = if (isExpanded) R.string.see_less_artist else R.string.see_more_artist),
                    isSelected = isSeeMoreButtonFocused,
                    unselectedDynamicColor = Color.White.copy(alpha = 0.2f),
                    unselectedContentColor = Color.White,
                    selectedDynamicColor = Color.White,
                    selectedContentColor = Color.Black,
                ) {
                    onSeeMoreClicked()
                }
            }
        }
        Spacer(
            modifier =
                Modifier
                    .height(16.dp),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TorlatroRoundPlayButton(
                Modifier
                    .focusRequester(playButtonFocusRequester)
                    .onFocusChanged { focusState ->
                        isPlayButtonFocused = focusState.isFocused
                    }
                    .focusable(),
                isSelected = isPlayButtonFocused,
                size = 40.dp,
            ) {
                onPlayClicked(data)
            }
            // The size is given in pixels and converted, unlike the dp-sized see-more button.
            TorlatroRoundButton(
                Modifier
                    .padding(start = 16.dp)
                    .width(pxToDp(190))
                    .height(pxToDp(60))
                    .focusRequester(follow)
                    .onFocusChanged { focusState ->
                        isFollowedButtonFocused = focusState.isFocused
                    }
                    .focusable(),
                stringResource(id = if (isFollowed) R.string.remove else R.string.follow_cta),
                isSelected = isFollowedButtonFocused,
            ) {
                onFavoriteClicked(data)
            }
            Text(
                text = String.format(stringResource(R.string.followed_label), data.nFollowers ?: 0),
                modifier = Modifier.padding(start = 16.dp),
                color = Color.White,
                style = ctaTypography.labelMedium,
            )
        }
    }
}
