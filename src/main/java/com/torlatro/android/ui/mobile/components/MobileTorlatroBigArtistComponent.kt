/*
 * Renders an artist header for mobile, with the artist image, a follow toggle and the follower
 * count on the left, and the name, a collapsible plain-text biography, a see-more toggle and a
 * play button on the right. The composable holds no state of its own. The caller owns isFollowing
 * and isExpanded, and it must change them in response to onFavoriteClicked and onSeeMoreClicked.
 * Otherwise the button labels and the line limit never change. Each click handler hands the artist
 * (or nothing, for see-more) back up, so the caller decides what the action does.
 */
package com.torlatro.android.ui.mobile.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.torlatro.android.R
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.Artist
import com.torlatro.android.ui.theme.carouselTypography
import com.torlatro.android.ui.theme.ctaTypography
import com.torlatro.android.ui.tv.components.TorlatroRoundButton
import com.torlatro.android.ui.tv.components.TorlatroRoundPlayButton
import org.koin.compose.getKoin

/**
 * A composable that displays detailed information about an artist specifically designed for mobile platform.
 *
 * @param modifier The modifier to apply to the component
 * @param data The [Artist] object containing artist information
 * @param isFollowing Boolean indicating whether the artist is currently followed by the user
 * @param isExpanded Boolean indicating whether the about section is expanded
 * @param onPlayClicked Callback invoked when the play button is clicked
 * @param onFavoriteClicked Callback invoked when the follow/unfollow button is clicked
 * @param onSeeMoreClicked Callback invoked when see more/less is clicked
 */
@Composable
fun MobileTorlatroBigArtistComponent(
    modifier: Modifier = Modifier,
    data: Artist,
    isFollowing: Boolean,
    isExpanded: Boolean,
    onPlayClicked: (Artist) -> Unit,
    onFavoriteClicked: (Artist) -> Unit,
    onSeeMoreClicked: () -> Unit
) {
    // The outer column only stacks the header row above a trailing gap; the passed modifier
    // applies here, so callers size and position the whole block through it.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Both inner columns are top-aligned, so the image column and the text column start at the
        // same height, and the pair is centred as a group within the 16dp side padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Left side - Artist image and follow button
            Column(
                modifier = Modifier.fillMaxHeight(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // A null poster becomes an empty model rather than null; the loader is whatever
                // image loader the Koin container provides for this type. Crop fills the 120dp
                // square before clipping, so posters that aren't square aren't letterboxed.
                AsyncImage(
                    model = data.poster.orEmpty(),
                    contentDescription = null,
                    imageLoader = getKoin().get(),
                    modifier = Modifier
                        .size(120.dp)
                        .clip(RoundedCornerShape(425.pxToDp())),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.height(8.dp))
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // The label reads "remove" while following and the follow call-to-action
                    // otherwise. The same callback fires in both cases, so the caller must use its
                    // own follow state to decide whether to follow or unfollow.
                    TorlatroRoundButton(
                        modifier = Modifier.width(100.dp).height(30.dp),
                        text = stringResource(if (isFollowing) R.string.remove else R.string.follow_cta),
                        onClick = { onFavoriteClicked(data) }
                    )
                    // A missing follower count is shown as 0 rather than failing the format. The
                    // format string must accept a single integer argument. For example, nFollowers
                    // = null formats as if it were 0.
                    Text(
                        text = String.format(stringResource(R.string.followed_label), data.nFollowers ?: 0),
                        modifier = Modifier.padding(top = 16.dp),
                        color = Color.White,
                        style = ctaTypography.labelMedium.copy(fontSize = 10.sp)
                    )
                }
            }

            // About section - [Artist Name] mobile style
            Column(
                modifier = Modifier.padding(start = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null name renders as an empty line but still takes up its text height, so the
                // bio below keeps its position.
                Text(
                    text = data.name.orEmpty(),
                    color = Color.White,
                    style = carouselTypography.titleMedium.copy(
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Normal,
                    )
                )
                Spacer(Modifier.height(8.dp))
                // The bio is parsed as legacy-mode HTML and reduced to plain text with toString,
                // so tags and styling are dropped and only the text survives; a null bio shows
                // nothing. Collapsed, a ten-line bio shows four lines with an ellipsis at the end
                // of the fourth; expanded, Int.MAX_VALUE lets every line show.
                Text(
                    text = data.about?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null).toString() }.orEmpty(),
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 4,
                    style = carouselTypography.titleMedium.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                    )
                )
                Spacer(Modifier.height(8.dp))

                // "See more" button and play button at the same level (start and end horizontally)
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Because clickable comes before padding in the chain, the 8dp top padding is
                    // part of the tappable area. The label switches between see-less and see-more
                    // to match isExpanded.
                    Text(
                        text = stringResource(if (isExpanded) R.string.see_less_artist else R.string.see_more_artist),
                        modifier = Modifier
                            .clickable { onSeeMoreClicked() }
                            .padding(top = 8.dp),
                        color = Color.White,
                        style = carouselTypography.titleMedium.copy(
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    )

                    // Spacer to push play button to the end of the row
                    Spacer(Modifier.weight(1f))

                    // The play button passes the displayed artist to onPlayClicked; its end
                    // padding matches the row's 16dp side inset.
                    TorlatroRoundPlayButton(
                        Modifier.padding(top = 8.dp, end = 16.dp),
                        false,
                        size = 28.dp,
                        onClick = { onPlayClicked(data) },
                    )
                }
            }
        }

        // Leaves a fixed 16dp gap below the header, whatever the expanded state, before any
        // content the caller places after it.
        Spacer(Modifier.height(16.dp))
    }
}
