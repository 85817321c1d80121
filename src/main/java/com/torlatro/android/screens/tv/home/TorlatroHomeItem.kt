/*
 * Renders the row at idx of the home list. Banner data becomes the image pager with 48 dp below
 * it. HomeItem, artist carousel and category playlist data each become a TorlatroCarouselComponent
 * with 64 dp below it. A HomeItem takes its title from its own name, or "" when that is null, and
 * the other two take theirs from string resources; null content lists become empty lists. Click
 * and focus callbacks are handler objects built from the passed NavController, CoroutineScope and
 * FocusManager. Only HomeItem rows get a see-more handler and an up-focus handler tied to idx; the
 * other two use IgnoreIndexChange, and every carousel gets moveRight(coroutineScope, onMenuFocus).
 */
package com.torlatro.android.screens.tv.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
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

/**
 * Draws one home list row, choosing the composable from the runtime type of items[idx].
 */
@Composable
fun TorlatroHomeItem(
    idx: Int,
    items: List<BaseComponentData>,
    pagerState: PagerState,
    pagerFocusRequester: FocusRequester,
    previewListState: LazyListState,
    isPagerFocused: Boolean,
    onPagerFocusChanged: (Boolean) -> Unit,
    isPagingInProgress: MutableState<Boolean>,
    navController: NavController,
    coroutineScope: CoroutineScope,
    onMenuFocus: () -> Unit,
    focusManager: FocusManager
) {
        // An item of any other type renders nothing, because this when has no else branch.
        when (val it = items[idx]) {
            is TorlatroBannerImagePagerData -> {
                // The pager's two callbacks share isPagingInProgress: PagerFocusChanged gets it
                // along with onPagerFocusChanged, and ClearPagingInProgress gets it for image
                // changes. Both are remembered, so one instance lasts across recompositions. The
                // focus handler is rebuilt only when onPagerFocusChanged changes, and the image
                // handler is never rebuilt. BannerImageClick is not remembered, so a new one is
                // made on every recomposition. The overlay draws nothing.
                TorlatroBannerImagePager(
                    modifier = Modifier.padding(bottom = 48.dp),
                    items = it.items,
                    requester = pagerFocusRequester,
                    showIndicator = true,
                    pagerState = pagerState,
                    previewListState = previewListState,
                    isFocused = isPagerFocused,
                    onParentFocusChanged = remember(onPagerFocusChanged) { PagerFocusChanged(isPagingInProgress, onPagerFocusChanged) },
                    onItemClick = BannerImageClick(pagerState, it, navController),
                    overlay = { _, _ -> },
                    onImageChanged = remember { ClearPagingInProgress(isPagingInProgress) }
                )
            }

            is HomeItem -> TorlatroCarouselComponent(
                modifier = Modifier.padding(bottom = 64.dp),
                title = it.name ?: "",
                items = it.contents ?: emptyList(),
                onItemClicked = ContentCardClick(idx, navController),
                onSeeMoreClicked = ShowMoreCarouselClick(idx, it, navController),
                onUpMoveFocus = HomeFocusIndexHandler(idx, coroutineScope, focusManager),
                onStartFocusRequestRight = moveRight(coroutineScope, onMenuFocus)
            )

            is TorlatroArtistCardCarouselData -> TorlatroCarouselComponent(
                modifier = Modifier.padding(bottom = 64.dp),
                title = stringResource(R.string.best_artists_label),
                items = it.items,
                onItemClicked = HomeArtistClickHandler(navController),
                onStartFocusRequestRight = moveRight(coroutineScope, onMenuFocus),
                onUpMoveFocus = IgnoreIndexChange
            )

            is FetchCategoryPlaylists200Response -> TorlatroCarouselComponent(
                modifier = Modifier.padding(bottom = 64.dp),
                title = stringResource(R.string.popular_playlists_label),
                items = it.content ?: emptyList(),
                onItemClicked = ChannelCardClick(navController),
                onStartFocusRequestRight = moveRight(coroutineScope, onMenuFocus),
                onUpMoveFocus = IgnoreIndexChange
            )
        }
}
