package com.torlatro.android.screens.tv.home

import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

suspend fun scrollPagerToNextPage(
    pagerState: Ref.ObjectRef<PagerState>,
    previewListState: LazyListState,
    isPagingInProgress: MutableState<Boolean>
) {
    // The flag stays true until both scroll animations have finished.
    isPagingInProgress.value = true
    pagerState.element.animateScrollToPage(
        page = pagerState.element.currentPage + 1,
        animationSpec = tween(700)
    )
    // currentPage is read after the pager settles, so the preview list follows the new page.
    previewListState.animateScrollToItem(pagerState.element.currentPage)
    isPagingInProgress.value = false
}
