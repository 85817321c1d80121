/*
 * Draws one comment card for the TV player's info panel inside a lazy list. The class holds the
 * comment list, the panel's shared focus requesters and the index of the focused requester. invoke
 * is called once per list item with that item's index. A card's colours flip when the shared
 * focused index points at it, so whatever code moves that index also drives the highlight.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.ImageLoader
import coil.compose.AsyncImage

import com.torlatro.android.ext.pxToDp
import com.torlatro.android.network.models.CommentItemResponse
import com.torlatro.android.ui.theme._36343b
import com.torlatro.android.ui.theme._808080
import com.torlatro.android.ui.theme._9a999d
import com.torlatro.android.ui.theme.carouselTrackerTypography

import org.koin.compose.getKoin

/**
 * Item i uses infoRequesters[i + 3], so infoRequesters must hold at least three more entries than
 * comments.
 */
class CommentItemRow constructor(
    private val comments: List<CommentItemResponse>,
    private val infoRequesters: List<FocusRequester>,
    private val infoVerticalFocusRequesterIdx: MutableIntState,
    private val playerUiState: MutableState<TorlatroPlayerUiState>,
) {
    // Comment rows sit after the first three focus targets of the info panel.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val currentItem = comments[index]
        // The card is highlighted when the shared focused index minus three equals this item's
        // index, so item 0 turns white when the index is 3. The same test picks the text colours
        // below, so background and text change together.
        Column(
            modifier = Modifier
                .padding(vertical = 8.dp)
                .width(596.pxToDp())
                .defaultMinSize(minHeight = 146.pxToDp())
                .background(
                    if (infoVerticalFocusRequesterIdx.intValue - 3 == index) Color.White else _36343b,
                    shape = RoundedCornerShape(16.dp)
                )
                .focusRequester(infoRequesters[index + 3])
                .focusable()
        ) {
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A missing avatar becomes an empty model. The image loader is fetched from Koin
                // each time this runs.
                AsyncImage(
                    modifier = Modifier
                        .size(52.pxToDp())
                        .clip(RoundedCornerShape(236.pxToDp())),
                    model = currentItem.userAvatar
                        ?: "",
                    imageLoader = getKoin().get<ImageLoader>(),
                    contentScale = ContentScale.Crop,
                    contentDescription = null,
                )

                Spacer(modifier = Modifier.width(8.dp))

                // Name and time are joined with a bar. A missing value shows as empty text.
                Text(
                    modifier = Modifier,
                    text = "${currentItem.userName ?: ""} | ${currentItem.publishedTime ?: ""}",
                    style = carouselTrackerTypography.titleMedium.copy(fontSize = 15.sp),
                    color = if (infoVerticalFocusRequesterIdx.intValue - 3 == index) _808080 else _9a999d,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
            }

            // The comment body is cut to three lines with an ellipsis.
            Text(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                text = currentItem.commentText ?: "",
                style = carouselTrackerTypography.titleLarge.copy(fontSize = 18.sp),
                color = if (infoVerticalFocusRequesterIdx.intValue - 3 == index) Color.Black else Color.White,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
            )
        }
    }
}
