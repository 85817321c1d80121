/*
 * Moves the pager forward one page over a 700 ms tween, then scrolls the preview list to match,
 * with isPagingInProgress true throughout.
 */
package com.torlatro.android.screens.tv.home

import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

suspend fun scrollPagerToNextPage(
    pagerState: PagerState,
    previewListState: LazyListState,
    isPagingInProgress: MutableState<Boolean>
) {
    isPagingInProgress.value = true
    pagerState.animateScrollToPage(
        page = pagerState.currentPage + 1,
        animationSpec = tween(700)
    )
    // currentPage is read after the animation ends, so page 3 leads to item 4.
    previewListState.animateScrollToItem(pagerState.currentPage)
    isPagingInProgress.value = false
}
