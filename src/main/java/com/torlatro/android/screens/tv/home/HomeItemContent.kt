package com.torlatro.android.screens.tv.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.torlatro.android.R
import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeItem
import com.torlatro.android.ui.data.TorlatroArtistCardCarouselData
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePager
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePagerData
import com.torlatro.android.ui.tv.components.TorlatroCarouselComponent
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Draws one home list row, choosing the composable from the runtime type of items[idx].
 */
class HomeItemContent(
    private val items: List<BaseComponentData>,
    private val pagerState: Ref.ObjectRef<PagerState>,
    private val pagerFocusRequester: FocusRequester,
    private val previewListState: LazyListState,
    private val isPagerFocused: MutableState<Boolean>,
    private val isPagingInProgress: MutableState<Boolean>,
    private val navController: NavController,
    private val coroutineScope: CoroutineScope,
    private val onMenuFocus: () -> Unit,
    private val focusManager: FocusManager
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, idx: Int) {
        // An item of any other type renders nothing, because this when has no else branch.
        when (val it = items[idx]) {
            is TorlatroBannerImagePagerData -> {
                // The page count is recomputed only when the banner data object changes.
                val pageCount = remember(it) { bannerPageCount(it) }
                // The created PagerState is written into the shared Ref so code holding the Ref
                // can read it. It is overwritten on every recomposition of this row.
                pagerState.element = rememberPagerState(initialPage = 0, pageCount = pageCount)
                TorlatroBannerImagePager(
                    modifier = Modifier.padding(bottom = 48.dp),
                    data = it.items,
                    pagerFocusRequester = pagerFocusRequester,
                    prevPagerStateEnabled = true,
                    state = pagerState.element,
                    previewListState = previewListState,
                    pagerIsFocused = isPagerFocused.value,
                    onPagerFocus = remember(isPagerFocused) { pagerFocusCallback(isPagingInProgress, isPagerFocused) },
                    onPageChanged = bannerPageChangeHandler(pagerState, it, navController),
                    pagerContent = ComposableSingletonsTorlatroHomeScreen.lambda1,
                    pagingInProgressCallback = remember { pagingInProgressCallback(isPagingInProgress) }
                )
            }

            is HomeItem -> TorlatroCarouselComponent(
                modifier = Modifier.padding(bottom = 64.dp),
                title = it.name ?: "",
                data = it.contents ?: emptyList(),
                prevItemClickListener = carouselItemClickHandler(idx, navController),
                prevOnMoreListener = carouselMoreHandler(idx, it, navController),
                prevIndexWhenFocusedChange = HomeFocusIndexHandler(idx, coroutineScope, focusManager),
                prevOnPreClickListener = moveRight(coroutineScope, onMenuFocus)
            )

            is TorlatroArtistCardCarouselData -> TorlatroCarouselComponent(
                modifier = Modifier.padding(bottom = 64.dp),
                title = stringResource(R.string.best_artists_label),
                data = it.items,
                prevItemClickListener = HomeArtistClickHandler(navController),
                prevOnPreClickListener = moveRight(coroutineScope, onMenuFocus),
                indexWhenFocusedChange = IgnoreIndexChange
            )

            is FetchCategoryPlaylists200Response -> TorlatroCarouselComponent(
                modifier = Modifier.padding(bottom = 64.dp),
                title = stringResource(R.string.popular_playlists_label),
                data = it.content ?: emptyList(),
                prevItemClickListener = playlistClickHandler(navController),
                prevOnPreClickListener = moveRight(coroutineScope, onMenuFocus),
                indexWhenFocusedChange = PlaylistIndexIgnored
            )
        }
    }
}
