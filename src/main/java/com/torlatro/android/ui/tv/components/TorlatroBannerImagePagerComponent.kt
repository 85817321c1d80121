/*
 * Shows a list of HomeBanner images as a carousel that moves to the next page every five seconds,
 * using a HorizontalPager driven by a LaunchedEffect loop. Each page draws a cropped image with a
 * black gradient along its bottom edge, and a click reports the current page index. The first
 * overload, for focus-driven screens, turns off swiping and keeps a thumbnail row scrolled in step
 * with the pager, or shows the overlay when the row is hidden. The second overload lets the user
 * swipe and always shows the overlay. Both index items by page, so the pagerState's page count
 * must not exceed items.size.
 */
package com.torlatro.android.ui.tv.components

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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
 * The caller owns pagerState and isFocused. isFocused only decides whether the selected
 * thumbnail's border is white, and the box's own focus changes are passed to onParentFocusChanged
 * without being stored here.
 */
@Composable
fun TorlatroBannerImagePager(
    modifier: Modifier = Modifier,
    items: List<HomeBanner>,
    requester: FocusRequester = FocusRequester(),
    showIndicator: Boolean,
    pagerState: PagerState,
    previewListState: LazyListState = rememberLazyListState(),
    isFocused: Boolean,
    height: Dp = 430.dp,
    imageHeightDp: Dp = 390.dp,
    onParentFocusChanged: (Boolean) -> Unit,
    onItemClick: (currentIndex : Int) -> Unit = {},
    overlay: @Composable (Modifier, banner: HomeBanner) -> Unit = { _, _ -> },
    onImageChanged: (currentIndex : Int) -> Unit = {}
) {
    // The effect is keyed on pagerState, so the loop restarts only when a new state object is
    // passed, and it stops when the composable leaves composition. The first slide change waits a
    // full five seconds.
    LaunchedEffect(pagerState) {
        delay(5000)

        while (true) {
           if(pagerState.pageCount > 1) {
               // This wraps around to the first page: with 4 pages, page 3 gives (3 + 1) % 4 = 0.
               val nextPage = (pagerState.currentPage + 1) % pagerState.pageCount
               pagerState.animateScrollToPage(
                   page = nextPage,
                   animationSpec = tween(1000) // Animation duration
               )
           }
            // animateScrollToPage suspends until the slide ends, so currentPage already holds the
            // new page here. The thumbnail row then scrolls that preview to its start.
            if(pagerState.pageCount > 1) {
                previewListState.animateScrollToItem(pagerState.currentPage)
            }
            // This runs on every cycle, even with one page or none, and then reports the same
            // index each time.
            onImageChanged(pagerState.currentPage)
            delay(5000) // Delay between slides
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .focusRequester(requester)
                .onFocusChanged { focusState ->
                    onParentFocusChanged(focusState.isFocused)
                }

                .clickable {
                    // currentPage is read when the click happens, so the index is the page on
                    // screen at that moment.
                    onItemClick(pagerState.currentPage)
                }
                .focusable()
                .fillMaxWidth()
                .height(height)
        ) {
            // With user scrolling off, only the timer loop changes pages. A missing bannerImage
            // falls back to an empty-string model.
            HorizontalPager(state = pagerState, userScrollEnabled = false) { page ->
                AsyncImage(
                    model = items[page].bannerImage ?: "",
                    contentDescription = null,
                    imageLoader = getKoin().get(),
                    modifier = Modifier.height(imageHeightDp),
                    contentScale = ContentScale.Crop
                )

                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(Color.Transparent, Color.Black)
                            )
                        )
                        .fillMaxWidth()
                        .height(150.dp)
                )
            }

            // The thumbnail row and the overlay never show together: turning off showIndicator
            // swaps the row for the overlay.
            if (items.isNotEmpty() && showIndicator) {
                LazyRow(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    state = previewListState
                ) {
                    // The selected thumbnail grows to 1.2x and its padding triples from 8dp to
                    // 24dp per side, both animated over 700 ms. The last item always keeps a fixed
                    // 36dp end padding, whether or not it is selected.
                    itemsIndexed(items) { index, item ->

                        val isSelected = index == pagerState.currentPage

                        // Animate scale factor
                        val scaleFactor = animateFloatAsState(
                            targetValue = if (isSelected) 1.2f else 1f,
                            animationSpec = tween(durationMillis = 700)
                        )

                        // Animate padding multiplier
                        val spacingFactor = animateFloatAsState(
                            targetValue = if (isSelected) 3f else 1f,
                            animationSpec = tween(durationMillis = 700)
                        )

                        Box(
                            modifier = Modifier
                                .padding(
                                    start = 8.dp * spacingFactor.value, // Adjust spacing dynamically
                                    end = if (index == items.size - 1) 36.dp else 8.dp * spacingFactor.value
                                )
                                .size(width = 180.dp, height = 80.dp)
                                .scale(scaleFactor.value) // Apply animated scaling
                        ) {
                            // The selected thumbnail always gets a 2dp border, but the border is
                            // drawn white only while isFocused is true. Otherwise it is
                            // transparent and takes space without showing.
                            AsyncImage(
                                model = item.bannerImage ?: "",
                                contentDescription = null,
                                imageLoader = getKoin().get(),
                                modifier = Modifier
                                    .border(
                                        width = if (isSelected) 2.dp else 0.dp,
                                        color = if (isSelected && isFocused) Color.White else Color.Transparent,
                                        shape = RoundedCornerShape(8.dp)
                                    )
                                    .size(width = 180.dp, height = 80.dp)
                                    .clip(RoundedCornerShape(8.dp)),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }

                }
            } else {
                if (items.isNotEmpty()) {
                    // The overlay gets the banner for the current page, so currentPage must be a
                    // valid index into items.
                    overlay(Modifier.align(Alignment.BottomStart), items[pagerState.currentPage])
                }
            }
        }
    }
}


/**
 * This overload is for touch screens. It has no focus requester, focus callback or thumbnail row,
 * and its default height is 200dp.
 */
@Composable
fun TorlatroBannerImagePager(
    modifier: Modifier = Modifier,
    items: List<HomeBanner>,
    pagerState: PagerState,
    height: Dp = 200.dp,
    imageHeightDp: Dp = 200.dp,
    onItemClick: (currentIndex: Int) -> Unit = {},
    overlay: @Composable (Modifier, banner: HomeBanner) -> Unit = { _, _ -> },
    onImageChanged: (currentIndex: Int) -> Unit = {}
) {
    // This uses the same timing as the other overload: a 5 s wait, a 1 s animated slide, then a 5
    // s pause. There is no preview list to keep in step.
    LaunchedEffect(pagerState) {
        delay(5000) // initial delay

        while (true) {
            if (pagerState.pageCount > 1) {
                val nextPage = (pagerState.currentPage + 1) % pagerState.pageCount
                pagerState.animateScrollToPage(
                    page = nextPage,
                    animationSpec = tween(1000) // duration
                )
            }

            // If the user swipes between ticks, the next tick moves on from whatever page they
            // left, since the loop only reads currentPage.
            onImageChanged(pagerState.currentPage)
            delay(5000) // delay between slides
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .clickable {
                    onItemClick(pagerState.currentPage)
                }
                .focusable()
                .fillMaxWidth()
                .height(height)
        ) {
            // Swiping is left on here, so the user and the timer can both change the page.
            HorizontalPager(state = pagerState) { page ->
                AsyncImage(
                    model = items[page].bannerImage ?: "",
                    contentDescription = null,
                    imageLoader = getKoin().get(),
                    modifier = Modifier.height(imageHeightDp),
                    contentScale = ContentScale.Crop
                )

                // Gradient overlay
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(Color.Transparent, Color.Black)
                            )
                        )
                        .fillMaxWidth()
                        .height(150.dp)
                )
            }

            // The overlay is drawn on every page change whenever items is not empty, with no
            // indicator switch.
            if (items.isNotEmpty()) {
                overlay(
                    Modifier.align(Alignment.BottomStart),
                    items[pagerState.currentPage]
                )
            }
        }
    }
}
