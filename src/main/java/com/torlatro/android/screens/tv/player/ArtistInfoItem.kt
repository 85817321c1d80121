/*
 * Renders one lazy-list item about the current content: a clickable header with the director's
 * round avatar, the content title and the director's name, then an HTML description and a "see
 * more/see less" toggle. The caller owns the expanded flag as a MutableState. The item reads it to
 * set the description's line limit and the toggle label, and writes it when the toggle is tapped,
 * so the caller's state drives recomposition. Missing content or fields fall back to empty
 * strings, so the views stay in place with blank text.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.R
import com.torlatro.android.ext.toAnnotatedString
import com.torlatro.android.ui.theme.carouselTrackerTypography
import org.koin.compose.getKoin

/**
 * The expanedInfo flag is read twice and written once here. Expansion lasts only as long as the
 * caller keeps passing the same state object.
 */
@Composable
internal fun LazyItemScope.ArtistInfoItem(
    onArtistClicked: () -> Unit,
    playerUiState: TorlatroPlayerUiState,
    expanedInfo: MutableState<Boolean>
) {
        // Padding covers only the start and top edges. Vertical gaps between the inner parts come
        // from the Spacers instead.
        Column(
            modifier = Modifier
                .padding(
                    start = 16.dp,
                    top = 16.dp,
                )
                .fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Center,
        ) {
            Row (
                modifier = Modifier.fillMaxWidth().clickable {
                    onArtistClicked()
                },
                verticalAlignment = Alignment.Top,
            ) {
                // With a null content or director the model is an empty string, so nothing loads
                // and the 48dp slot stays empty. A 64dp corner radius is more than half of 48dp,
                // so the clip is a full circle.
                AsyncImage(
                        model = playerUiState.content?.director?.poster ?: "",
                        contentDescription = null,
                        imageLoader = getKoin().get<ImageLoader>(),
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(64.dp)),
                        contentScale = ContentScale.Crop
                    )
                Spacer(modifier = Modifier.width(8.dp))
                // The 8dp top padding moves the text down beside the top-aligned avatar.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 0.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title uses 12sp and the director name 10sp, so the title reads as the
                    // heading.
                    Text(
                        text = playerUiState.content?.title ?: "",
                        style = carouselTrackerTypography.titleMedium.copy(
                            fontSize = 12.sp
                        ),
                        color = Color.White,
                        modifier = Modifier
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = playerUiState.content?.director?.name ?: "",
                        style = carouselTrackerTypography.titleMedium.copy(
                            fontSize = 10.sp
                        ),
                        color = Color.White,
                        modifier = Modifier
                    )
                }
            }
            // The description is parsed with legacy HTML mode on every recomposition and converted
            // to an AnnotatedString for Compose Text. Ellipsis marks the cut when the text is
            // collapsed.
            Spacer(modifier = Modifier.height(8.dp))
            // The description arrives as HTML; collapsed it shows three lines.
            Text(
                text = HtmlCompat.fromHtml(playerUiState.content?.about ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toAnnotatedString(),
                overflow = TextOverflow.Ellipsis,
                style = carouselTrackerTypography.titleMedium.copy(
                    fontSize = 10.sp
                ),
                maxLines = if (expanedInfo.value) Int.MAX_VALUE else 3,
                color = Color.White,
                modifier = Modifier
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The label and the description's maxLines both come from the same flag, so they
            // change together.
            Text(
                text = stringResource(if (expanedInfo.value) R.string.see_less_artist else R.string.see_more_artist),
                style = carouselTrackerTypography.titleMedium.copy(
                    fontSize = 10.sp
                ),
                color = Color.White,
                modifier = Modifier.clickable {
                    // Toggling writes to the caller's state. For example, false gives 3 lines and
                    // "see more"; after a tap, true gives Int.MAX_VALUE lines and "see less".
                    expanedInfo.value = !expanedInfo.value
                }
            )
        }
}
