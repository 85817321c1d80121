/*
 * Renders one lazy container picked by two enum arguments: LIST gives a LazyRow or LazyColumn
 * driven by state and content, while GRID gives a LazyHorizontalGrid or LazyVerticalGrid driven by
 * gridState, cells and gridContent. Both states and both content lambdas are accepted, but only
 * the pair matching listingType is read. The nested scroll connection and the fixed height apply
 * only to grids.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

/**
 * Arrangement defaults follow reverseLayout: false gives Start and Top, true gives End and Bottom.
 * The cells default of Fixed(5) means five rows in a horizontal grid and five columns in a
 * vertical one.
 */
@Composable
fun ListingComponent(
    modifier: Modifier = Modifier,
    direction: ListDirection,
    listingType: ListingType,
    state: LazyListState = rememberLazyListState(),
    gridState: LazyGridState = rememberLazyGridState(),
    reverseLayout: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal = if (!reverseLayout) Arrangement.Start else Arrangement.End,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    verticalArrangement: Arrangement.Vertical = if (!reverseLayout) Arrangement.Top else Arrangement.Bottom,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    cells: GridCells = GridCells.Fixed(5),
    content: LazyListScope.() -> Unit = {},
    gridContent: LazyGridScope.() -> Unit = {},
    connection: NestedScrollConnection? = null,
    largeHeight: Boolean = false,
) {
    if (listingType == ListingType.LIST) {
        when (direction) {
            ListDirection.HORIZONTAL -> {
                // A horizontal list uses only horizontalArrangement and verticalAlignment; the
                // vertical arrangement and horizontal alignment go unused here.
                LazyRow(
                    modifier = modifier,
                    state = state,
                    reverseLayout = reverseLayout,
                    horizontalArrangement = horizontalArrangement,
                    verticalAlignment = verticalAlignment,
                    content = content
                )
            }

            ListDirection.VERTICAL -> {
                // Mirrors the row branch on the other axis, so horizontalArrangement and
                // verticalAlignment go unused.
                LazyColumn(
                    modifier = modifier,
                    state = state,
                    reverseLayout = reverseLayout,
                    verticalArrangement = verticalArrangement,
                    horizontalAlignment = horizontalAlignment,
                    content = content
                )
            }
        }
    } else {
        // A null connection leaves the modifier unchanged. The connection is added before the
        // height, so it wraps the sized grid.
        val nestedModifier = if (connection != null) modifier.nestedScroll(connection) else modifier
        // Grids always get a fixed height, taller when largeHeight is set
        val gridModifier = nestedModifier.height(
            if (largeHeight) 1000.dp else 600.dp
        )
        when (direction) {
            ListDirection.HORIZONTAL -> {

                // Here cells means rows along the fixed height: with Fixed(5) and 600.dp, each row
                // gets roughly a fifth of that height, less spacing.
                LazyHorizontalGrid(
                    rows = cells,
                    modifier = gridModifier,
                    state = gridState,
                    reverseLayout = reverseLayout,
                    horizontalArrangement = horizontalArrangement,
                    verticalArrangement = verticalArrangement,
                    content = gridContent
                )
            }

            ListDirection.VERTICAL -> {
                // Here cells means columns across the available width, and both arrangements are
                // passed, unlike the list branches.
                LazyVerticalGrid(
                    columns = cells,
                    modifier = gridModifier,
                    state = gridState,
                    reverseLayout = reverseLayout,
                    verticalArrangement = verticalArrangement,
                    horizontalArrangement = horizontalArrangement,
                    content = gridContent
                )
            }
        }
    }
}
