/*
 * Renders one of four lazy layouts from a single parameter set, chosen first by listingType and
 * then by direction. LIST mode uses state and content. GRID mode uses gridState, gridContent and
 * cells, so callers must fill the pair that matches listingType, or the layout stays empty. Grids
 * also get a fixed 600 dp height and, when one is given, the nested scroll connection.
 */
package com.torlatro.android.ui.components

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
 * The arrangement defaults flip with reverseLayout, so items pack toward the edge where the first
 * item sits. For example, reverseLayout true gives End and Bottom.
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
    nestedScrollConnection: NestedScrollConnection? = null,
) {
    // ListingType has only LIST and GRID, so every non-LIST value takes the grid branch.
    if (listingType == ListingType.LIST) {
        when (direction) {
            // A row reads only the horizontal arrangement and the vertical alignment.
            ListDirection.HORIZONTAL -> LazyRow(
                modifier = modifier,
                state = state,
                reverseLayout = reverseLayout,
                horizontalArrangement = horizontalArrangement,
                verticalAlignment = verticalAlignment,
                content = content
            )

            // A column reads only the vertical arrangement and the horizontal alignment. In list
            // mode, nestedScrollConnection is ignored.
            ListDirection.VERTICAL -> LazyColumn(
                modifier = modifier,
                state = state,
                reverseLayout = reverseLayout,
                verticalArrangement = verticalArrangement,
                horizontalAlignment = horizontalAlignment,
                content = content
            )
        }
    } else {

        // The nested scroll connection only applies to the grid layouts
        val _modifier = if (nestedScrollConnection != null) {
            // The caller's modifier comes first in the chain, and the height is appended after it
            // below.
            modifier.nestedScroll(nestedScrollConnection)
        } else {
            modifier
        }

        when (direction) {
            // Here cells sets the row count. With the default Fixed(5), five rows share the 600 dp
            // height, about 120 dp each before spacing.
            ListDirection.HORIZONTAL -> LazyHorizontalGrid(
                rows = cells,
                modifier = _modifier
                    .height(600.dp),
                state = gridState,
                reverseLayout = reverseLayout,
                horizontalArrangement = horizontalArrangement,
                verticalArrangement = verticalArrangement,
                content = gridContent
            )

            // Here cells sets the column count, and the fixed height keeps the vertical grid's
            // viewport bounded.
            ListDirection.VERTICAL -> LazyVerticalGrid(
                columns = cells,
                modifier = _modifier
                    .height(600.dp),
                state = gridState,
                reverseLayout = reverseLayout,
                verticalArrangement = verticalArrangement,
                horizontalArrangement = horizontalArrangement,
                content = gridContent
            )
        }
    }
}
