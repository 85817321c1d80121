/*
 * Renders a mobile carousel: a title row with an optional "see more" link, then a
 * `ListingComponent` that shows the cards as a list or a grid, depending on `type`. Each entry is
 * matched on its runtime class (category, channel, content or artist card) and drawn with the
 * matching mobile card component. Click callbacks cast the concrete card back to `T`. The list
 * content adds a leading spacer and a trailing "see more" card or spacer around `items`, while the
 * grid content uses `items` alone.
 */
package com.torlatro.android.ui.mobile.components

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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlatro.android.R
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.network.models.ChannelCard
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.ui.theme.carouselTypography
import com.torlatro.android.ui.tv.components.ListDirection
import com.torlatro.android.ui.tv.components.ListingComponent
import com.torlatro.android.ui.tv.components.ListingType
import com.torlatro.android.ui.tv.components.TorlatroSeeMoreCardData
import com.torlatro.android.ui.tv.components.TorlatroSpacerData
import com.torlatro.android.ui.tv.components.TorlatroSpacerItem

/**
 * `T` has no bound, so the item click handlers use unchecked casts back to `T`. These hold only
 * because every entry they receive came from `items`. Entries of any other class get a list slot
 * but draw nothing.
 */
@Composable
fun <T> MobileTorlatroCarouselComponent(
    modifier: Modifier = Modifier,
    title: String,
    direction: ListDirection = ListDirection.HORIZONTAL,
    type: ListingType = ListingType.LIST,
    cells: GridCells = GridCells.Fixed(5),
    items: List<T>,
    titlePadding: Dp = 8.dp,
    connection: NestedScrollConnection? = null,
    onItemClicked: (T) -> Unit,
    onShowMoreClicked: (() -> Unit)? = null,
) {

    // Both states are remembered on every call, whatever `type` is, so scroll position survives
    // recomposition. Which one is actually used is left to `ListingComponent`.
    val lazyListState = rememberLazyListState()
    val lazyGridState = rememberLazyGridState()

    // A trailing "see more" card, or trailing space for plain lists
    val displayItems = buildList<Any?> {
        addAll(items)
        // When `onShowMoreClicked` is set, the "see more" card always wins over the spacer. A grid
        // with no callback gets nothing appended. This list only feeds the list content, so grid
        // mode never shows either extra.
        if (onShowMoreClicked != null)
            add(TorlatroSeeMoreCardData())
        else if (type == ListingType.LIST)
            // The 32-unit gap runs along the scroll axis: 32 wide by 0 high when horizontal, 0 by
            // 32 when vertical. For example, three horizontal items with no callback give
            // `displayItems` a size of 4.
            add(
                TorlatroSpacerData(
                    width = if (direction == ListDirection.HORIZONTAL) 32 else 0,
                    height = if (direction == ListDirection.HORIZONTAL) 0 else 32
                )
            )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {

        // `titlePadding` is applied both here and on the title `Text`, so the title is inset by
        // twice its value. With the default 8.dp, that is 16.dp.
        Row(
            modifier = Modifier.padding(start = titlePadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            Text(
                modifier = Modifier.padding(start = titlePadding),
                text = title,
                style = carouselTypography.titleLarge,
                color = Color.White,
            )

            // `run` makes the callback the receiver, so `invoke()` below calls
            // `onShowMoreClicked`. The weighted `Spacer` takes the leftover width and pushes the
            // link to the end of the row.
            onShowMoreClicked?.run {
                Spacer(Modifier.weight(1F))
                Text(
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .clickable { invoke() },
                    text = stringResource(id = R.string.see_more),
                    style = carouselTypography.titleLarge.copy(fontSize = 12.sp),
                    color = Color.White,
                )
            }
        }

        // Puts a fixed 8.dp gap between the title row and the listing.
        Spacer(Modifier.height(8.dp))
        // `content` walks `displayItems`, so it includes the extras. `gridContent` walks the raw
        // `items`, so it does not. Both use 8.dp spacing between cells.
        ListingComponent(
            modifier = Modifier.fillMaxWidth(),
            direction = direction,
            listingType = type,
            state = lazyListState,
            gridState = lazyGridState,
            cells = cells,
            connection = connection,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = {
                item {
                    // This leading item lines the first card up with the title inset.
                    // `spacedBy(8.dp)` still adds its gap after it, so the first card starts at
                    // `titlePadding` + 8.dp.
                    Spacer(
                        modifier = Modifier.width(titlePadding)
                    )
                }
                items(
                    count = displayItems.size,
                    contentType = { null },
                    key = null
                ) {
                    // With `key = null`, items are identified by index. The `when` has no else
                    // branch, so an entry matching none of the classes renders an empty slot. The
                    // "see more" card calls the nullable callback safely, although it is only
                    // added when the callback is non-null.
                    displayItems[it].let { item ->
                        when (item) {
                            is TorlatroSpacerData ->
                                TorlatroSpacerItem(Modifier.size(item.width.dp, item.height.dp))

                            is TorlatroSeeMoreCardData ->
                                MobileTorlatroSeeMoreCard(
                                    modifier = Modifier,
                                    onShowMoreClicked = { onShowMoreClicked?.invoke() },
                                )

                            is CategoryCard -> MobileTorlatroCategoryComponent(
                                modifier = Modifier,
                                data = item,
                                onItemClicked = { cat: CategoryCard -> onItemClicked(cat as T) },
                            )

                            is ChannelCard -> MobileTorlatroPlaylistComponent(
                                modifier = Modifier,
                                data = item,
                                onItemClicked = { playlist: ChannelCard -> onItemClicked(playlist as T) },
                            )

                            is ContentCard -> MobileTorlatroVideoItemComponent(
                                modifier = Modifier.padding(vertical = 4.dp),
                                data = item,
                                direction = direction,
                                onItemClicked = { card: ContentCard -> onItemClicked(card as T) }
                            )

                            is ArtistCard -> {
                                // Artist cards differ from the others: they also get a trailing
                                // 16.dp spacer inside the same item, so the gap after them is
                                // 16.dp plus the 8.dp arrangement spacing.
                                MobileTorlatroArtistCardComponent(
                                    modifier = Modifier,
                                    data = item,
                                    onItemClicked = { card: ArtistCard -> onItemClicked(card as T) }
                                )
                                Spacer(Modifier.width(16.dp))
                            }
                        }
                    }
                }
            },
            gridContent = {
                items(
                items = items,
                contentType = { null },
                key = null
                ) { item ->
                    when(item) {
                        is ContentCard ->
                            MobileTorlatroVideoItemComponent(
                                modifier = Modifier.padding(vertical = 4.dp),
                                data = item,
                                direction = ListDirection.HORIZONTAL,
                                onItemClicked = { card: ContentCard -> onItemClicked(card as T) },
                            )
                        is CategoryCard ->
                            MobileTorlatroCategoryComponent(
                                data = item,
                                onItemClicked = { cat: CategoryCard -> onItemClicked(cat as T) },
                            )
                        else -> {}
                    }
                }
            },
        )
    }
}
