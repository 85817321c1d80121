/*
 * Shows a full-width pager of banner images that turns its own pages on a timer, with an overlay
 * at the bottom: either a row of thumbnails or content supplied by the caller. The caller owns the
 * pager state, the thumbnail list state and the focus requester, so it can read the current page
 * and keep positions across recomposition. One focusable Box takes focus and clicks and reports
 * both through callbacks, passing the index of the current page. Swiping is turned off, so the
 * timer loop is the only thing that changes pages.
 */
package com.torlatro.android.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torlatro.android.network.models.HomeBanner
import kotlinx.coroutines.delay
import org.koin.compose.getKoin

/**
 * The page count of pagerState must match items. Each page reads items[page] directly, and the
 * non-preview branch reads items[currentPage], so a count larger than the list would index past
 * its end.
 */
@Composable
fun TorlatroBannerImagePager(
    modifier: Modifier = Modifier,
    items: List<HomeBanner>,
    parentFocusRequester: FocusRequester,
    showPreview: Boolean,
    pagerState: PagerState,
    previewListState: LazyListState,
    isFocused: Boolean,
    isEnabled: Boolean,
    bannerHeight: Dp = 430.dp,
    imageHeightDp: Dp = 390.dp,
    onParentFocusChanged: (Boolean) -> Unit,
    onPageClick: (Int) -> Unit = {},
    previewContent: @Composable (Modifier, HomeBanner) -> Unit = { _, _ -> },
    onImageChanged: (Int) -> Unit = {},
) {
    // Auto-advance the banner every 5 seconds and keep the preview row in sync.
    LaunchedEffect(pagerState) {
        // The loop is keyed on pagerState, so it starts over only when a different state object is
        // passed in. It is cancelled when the banner leaves composition.
        delay(5000)
        while (true) {
            if (pagerState.pageCount > 1) {
                // The index wraps around: with 4 pages and page 3 showing, (3 + 1) % 4 = 0, so it
                // animates back to the first page over 1000 ms. The call suspends until the
                // animation ends, so one cycle takes about 6 seconds.
                pagerState.animateScrollToPage(
                    page = (pagerState.currentPage + 1) % pagerState.pageCount,
                    animationSpec = tween(durationMillis = 1000)
                )
            }
            if (pagerState.pageCount > 1) {
                // This runs after the page animation has finished, so currentPage is already the
                // new page and the thumbnail row scrolls to that page's thumbnail.
                previewListState.animateScrollToItem(pagerState.currentPage)
            }
            // Runs on every cycle, even with a single page, in which case it reports 0 every 5
            // seconds.
            onImageChanged(pagerState.currentPage)
            delay(5000)
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
    ) {
        // D-pad selection or a click hands onPageClick whichever page is showing at that moment.
        // The focus state is reported upward rather than kept here.
        Box(
            modifier = Modifier
                .focusRequester(parentFocusRequester)
                .onFocusChanged { onParentFocusChanged(it.isFocused) }
                .clickable {
                    onPageClick(pagerState.currentPage)
                }
                .focusable(true)
                .fillMaxWidth()
                .height(bannerHeight)
        ) {
            // With user scrolling disabled, only animateScrollToPage in the loop above moves the
            // pager.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier,
                userScrollEnabled = false,
            ) { currentPage ->
                AsyncImage(
                    model = items[currentPage].bannerImage ?: "",
                    contentDescription = null,
                    imageLoader = getKoin().get<ImageLoader>(),
                    modifier = Modifier.height(imageHeightDp),
                    contentScale = ContentScale.Crop
                )
                // Darkens the bottom 150 dp of each page, from transparent to black, where the
                // thumbnails or preview content are drawn.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    Color.Black
                                )
                            )
                        )
                        .fillMaxWidth()
                        .height(150.dp)
                )
            }
            // The thumbnail row wins whenever showPreview is true. Otherwise the caller's
            // previewContent is used.
            if (items.isNotEmpty() && showPreview) {
                LazyRow(
                    modifier = Modifier
                        .align(Alignment.BottomCenter),
                    state = previewListState
                ) {
                    itemsIndexed(
                        items = items
                    ) { index, item ->
                        val scale by animateFloatAsState(
                            targetValue = if (index == pagerState.currentPage) 1.2f else 1.0f,
                            animationSpec = tween(700)
                        )
                        // The current thumbnail gets 8 dp × 3 = 24 dp of padding on each side
                        // instead of 8 dp. Both this and the 1.2× size scale animate over 700 ms
                        // when the page changes.
                        val scaleSpacer by animateFloatAsState(
                            targetValue = if (index == pagerState.currentPage) 3f else 1.0f,
                            animationSpec = tween(700)
                        )
                        // The last thumbnail always gets a fixed 36 dp end inset, whether or not
                        // it is selected.
                        Box(
                            modifier = Modifier
                                .padding(
                                    start = 8.dp * scaleSpacer,
                                    end = if (index == items.size - 1) 36.dp else 8.dp * scaleSpacer,
                                )
                                .size(180.dp, 80.dp)
                                .scale(scale)
                        ) {
                            // The current thumbnail always gets a 2 dp border, but it is white
                            // only while isFocused is true and transparent otherwise.
                            AsyncImage(
                                model = item.bannerImage ?: "",
                                contentDescription = null,
                                imageLoader = getKoin().get<ImageLoader>(),
                                modifier = Modifier
                                    .border(
                                        width = if (index == pagerState.currentPage) 2.dp else 0.dp,
                                        color = if (index == pagerState.currentPage && isFocused) Color.White else Color.Transparent,
                                        shape = RoundedCornerShape(8.dp)
                                    )
                                    .size(180.dp, 80.dp)
                                    .clip(RoundedCornerShape(8.dp)),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            } else {
                // Guards the empty list, so items[currentPage] is never read when there are no
                // items.
                if (items.isNotEmpty()) {
                    previewContent(
                        Modifier
                            .align(alignment = Alignment.BottomStart),
                        items[pagerState.currentPage]
                    )
                }
            }
        }
    }
}
