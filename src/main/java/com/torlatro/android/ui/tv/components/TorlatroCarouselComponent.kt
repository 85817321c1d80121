/*
 * Draws a titled carousel of items as a horizontal list, a vertical list or a grid, and moves
 * D-pad focus between its cards itself instead of leaving that to the default focus search. A
 * single key handler on the container keeps a saved index in focusedItem, changes it by one step
 * or by one row for each arrow key, and asks the matching FocusRequester to take focus. If a
 * requester throws, the index is put back. When no step is possible in a direction, the handler
 * calls one of the parent's callbacks instead. Each card writes its own index back when clicked,
 * and the container hands the saved index to focusSelectedItem whenever the container itself gains
 * focus.
 */
package com.torlatro.android.ui.tv.components

import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torlatro.android.ext.safeRequestFocus
import com.torlatro.android.ui.theme.carouselTypography
import kotlinx.coroutines.launch

/**
 * rowSize is the step for grid Up and Down and the column test for grid Right. It is separate from
 * cells, so the two have to agree; both describe five columns by default. initialFocusIndex takes
 * effect only when updateScroll is true.
 */
@Composable
fun <T> TorlatroCarouselComponent(
    modifier: Modifier = Modifier,
    title: String,
    direction: ListDirection = ListDirection.HORIZONTAL,
    type: ListingType = ListingType.LIST,
    cells : GridCells = GridCells.Fixed(5),
    rowSize : Int = 5,
    items: List<T>,
    titleStartPadding : Dp = 32.dp,
    initialFocusIndex : Int = 0, // If we want to start focus on a specific item
    nestedScrollConnection: NestedScrollConnection? = null,
    updateScroll : Boolean = false,
    canFocusFirst : Boolean = false,
    canNavigateUpGridRight : Boolean = true,
    onItemClicked: (T) -> Unit,
    onSeeMoreClicked: (() -> Unit)? = null,
    onUpMoveFocus: (Int) -> Unit = {},
    onStartFocusRequestRight: () -> Unit = {},
    onFocusStateChange: (Boolean) -> Unit = {},
    onGridItemFocused: (Int) -> Unit = {},
    onMoveFocus: () -> Unit = {},
    onFirstRowGrid: () -> Unit = {},
) {
    // Owned by this composition and shared by the scroll request, the focus restore and the
    // first-item focus. Coroutines launched here outlive a single key or focus callback.
    val coroutineScope = rememberCoroutineScope()
    // Counts the see-more card as one extra focusable slot, so every index bound below includes
    // it.
    val seeMore = if (onSeeMoreClicked != null) 1 else 0
    val itemSize = items.size + seeMore
    val listState = rememberLazyListState()
    val gridState = rememberLazyGridState()
    // Sized from the item count plus the see-more slot, and rebuilt when that count changes, since
    // every card takes the requester at its index. For example, 10 items with see-more give 11
    // requesters, indexes 0 to 10.
    val focusRequesters = remember(itemSize) { List(itemSize) { FocusRequester() } }
    // The focus index is saved across recreation and is always an index into focusRequesters.
    // Every key branch first changes it and then calls requestFocus, and it undoes the change if
    // that call throws.
    val focusedItem = rememberSaveable {
        mutableIntStateOf(if (updateScroll) initialFocusIndex else 0)
    }

    // Saved one-shot flag. It is cleared by the coroutine at the end of the layout, so focus is
    // forced onto the first card at most once, even after recreation.
    val isFirstFocusedOnFirst = rememberSaveable {
        mutableStateOf(canFocusFirst)
    }

    // The effect is keyed on listState, so it runs once for each list state instance. The work is
    // launched in the remembered scope and not in the effect's own scope.
    LaunchedEffect(listState){
        coroutineScope.launch {
            scrollToFocusedItem(updateScroll, listState, initialFocusIndex)
        }
    }

    // listItems can hold one more entry than focusRequesters. For example, a list of 4 items with
    // no see-more gives 5 entries (4 items and a spacer) but 4 requesters. With see-more, or in a
    // grid without see-more, the two sizes match.
    val listItems = if (onSeeMoreClicked != null) {
        // If seeMoreClicked is provided, add a "See More" item at the end instead of the spacer
        items + TorlatroSeeMoreCardData()
    } else {
        // Add a spacer at the end of lists
        if (type == ListingType.LIST)
            // The first argument is 32 for horizontal lists and the second is 32 for vertical
            // lists; the other argument is 0 in each case.
            items + TorlatroSpacerData(if (direction == ListDirection.HORIZONTAL) 32 else 0, if (direction == ListDirection.HORIZONTAL) 0 else 32)
        else items
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            modifier = Modifier
                .padding(start = titleStartPadding), // Start padding for the title
            style = carouselTypography.titleLarge,
            color = Color.White
        )
        Spacer(modifier= Modifier.height(8.dp))

        // Key events from any focused card bubble up to this handler. Returning true consumes the
        // event. Leaving handled false passes the event on, so the parent's own focus search or
        // key handling can act on it.
        ListingComponent(
            modifier = Modifier
                .onKeyEvent { keyEvent ->
                    var handled = false

                    if (type == ListingType.LIST) {
                        // Handling events for the LazyList
                        if (keyEvent.type == KeyEventType.KeyDown) {
                            // Runs on every key press in list mode before the key is checked,
                            // including keys that move nothing and keys that are not arrows.
                            onMoveFocus()
                            when (keyEvent.key) {
                                Key.DirectionUp -> {
                                    // If the direction is vertical, request focus for the item above the current one
                                    if (direction == ListDirection.VERTICAL) {
                                        try {
                                            // The vertical list stops at index 0. From there Up
                                            // calls onStartFocusRequestRight instead of moving,
                                            // for example from index 0 with 6 items.
                                            if (focusedItem.intValue > 0) {
                                                focusedItem.intValue--
                                                focusRequesters[focusedItem.intValue].requestFocus()
                                            } else {
                                                onStartFocusRequestRight()
                                            }
                                        } catch (_: Exception) {
                                            // Restore previous focused item if an exception occurs
                                            focusedItem.intValue++
                                        }
                                        // Consumed even when focus left through the callback, so
                                        // Up never reaches the parent's focus search in a vertical
                                        // list.
                                        handled = true
                                    }else {
                                        //horizontal list movement
                                        onUpMoveFocus(focusedItem.intValue)
                                        // In a horizontal list, Up is reported with the current
                                        // index and left unconsumed, so the parent can move focus
                                        // out of the row.
                                        onFocusStateChange(false)
                                    }
                                }
                                Key.DirectionDown -> {
                                    // If the direction is vertical, request focus for the item below the current one
                                    if (direction == ListDirection.VERTICAL) {
                                        // The last valid index is itemSize - 1. With 5 items and
                                        // see-more that is 5, so Down at index 5 does nothing but
                                        // is still consumed.
                                        if (focusedItem.intValue < itemSize - 1) {

                                            onFocusStateChange(true)
                                            focusedItem.intValue++
                                            try {
                                                //Focus current Item
                                                focusRequesters[focusedItem.intValue].requestFocus()
                                            } catch (e: Exception) {
                                                // Restore previous focused item if the current item is not found
                                                focusedItem.intValue--
                                                Log.e("FocusRequester", "FocusRequester is null ${focusedItem.intValue}")
                                            }
                                        }
                                        handled = true
                                    }else{
                                        // In a horizontal list, Down only clears the focus flag
                                        // and is not consumed.
                                        onFocusStateChange(false)
                                    }
                                }
                                // In a horizontal list, Right steps to the lower index and Left
                                // steps to the higher one. From index 3, Right focuses 2, and from
                                // index 0 it calls onStartFocusRequestRight.
                                Key.DirectionRight -> {
                                    // If the direction is horizontal, request focus for the item to the right of the current one
                                    if (direction == ListDirection.HORIZONTAL) {
                                        try {
                                            if (focusedItem.intValue > 0) {
                                                focusedItem.intValue--
                                                focusRequesters[focusedItem.intValue].requestFocus()
                                            } else {
                                                onStartFocusRequestRight()
                                            }
                                        } catch (e: Exception) {
                                            // Restore previous focused item if the current item is not found
                                            focusedItem.intValue++
                                            Log.e("FocusRequester", "FocusRequester is null ${focusedItem.intValue}")
                                        }
                                        // A vertical list leaves Right unhandled, and it leaves
                                        // Left unhandled in the same way.
                                        handled = true
                                    }
                                }
                                Key.DirectionLeft -> {
                                    // If the direction is horizontal, request focus for the item to the left of the current one
                                    if (direction == ListDirection.HORIZONTAL) {
                                        // This mirrors vertical Down. At the last index, Left is
                                        // swallowed without moving or calling any callback.
                                        if (focusedItem.intValue <itemSize - 1){
                                            focusedItem.intValue ++
                                            try {
                                                focusRequesters[focusedItem.intValue].requestFocus()
                                            } catch (e: Exception) {
                                                // Restore previous focused item if the current item is not found
                                                focusedItem.intValue --
                                                Log.e("FocusRequester", "FocusRequester is null ${focusedItem.intValue}")
                                            }
                                        }
                                        handled = true
                                    }
                                }
                                else -> handled = false
                            }
                        }
                    } else {
                        // Handling events for the LazyGrid
                        if (keyEvent.type == KeyEventType.KeyDown) {
                            // Grid indexes run row by row, so a row step is plus or minus rowSize.
                            // Unlike list mode, onMoveFocus here fires only when an arrow key
                            // actually moves focus.
                            when (keyEvent.key) {
                                Key.DirectionUp -> {
                                    // Move up in the grid
                                    val oldFocus = focusedItem.intValue
                                    // Indexes on the top row leave the grid upward. With rowSize
                                    // 5, index 3 gives -2, so onUpMoveFocus(3) is called and the
                                    // key is consumed.
                                    if (focusedItem.intValue - rowSize < 0) {
                                        onUpMoveFocus(focusedItem.intValue)
                                        return@onKeyEvent true
                                    }

                                    focusedItem.intValue = focusedItem.intValue - rowSize

                                    // Reports that the new index is on the top row. With rowSize
                                    // 5, moving up from 7 lands on 2, and 2 - 5 < 0, so
                                    // onFirstRowGrid runs.
                                    if (focusedItem.intValue - rowSize < 0) {
                                        onFirstRowGrid()
                                    }

                                    // The old and new index are equal here only when rowSize is 0.
                                    if (oldFocus == focusedItem.intValue) {
                                        onFocusStateChange(false)
                                    } else {
                                        onMoveFocus()
                                        onFocusStateChange(true)

                                        try {
                                            focusRequesters[focusedItem.intValue].requestFocus()
                                        } catch (e: Exception) {
                                            // Restore previous focused item if the current item is not found
                                            focusedItem.intValue = oldFocus
                                        }
                                        handled = true
                                    }
                                }
                                Key.DirectionDown -> {
                                    // Move down in the grid
                                    val oldFocus = focusedItem.intValue
                                    // A short last row is clamped to the last card. With 12 slots
                                    // and rowSize 5, Down from 8 would reach 13, so it goes to 11
                                    // instead.
                                    if (focusedItem.intValue + rowSize < itemSize) {
                                        focusedItem.intValue += rowSize
                                    } else {
                                        focusedItem.intValue = itemSize-1
                                    }
                                    // Down on the last index leaves the index unchanged, so the
                                    // key stays unhandled and passes to the parent.
                                    if (oldFocus != focusedItem.intValue) {
                                        onMoveFocus()
                                        onFocusStateChange(true)
                                        try {
                                            focusRequesters[focusedItem.intValue].requestFocus()
                                        } catch (e: Exception) {
                                            // Restore previous focused item if the current item is not found
                                            focusedItem.intValue = oldFocus
                                        }
                                        handled = true
                                    }
                                }
                                Key.DirectionLeft -> {
                                    // Move left in the grid
                                    if (focusedItem.intValue + 1 < itemSize) {
                                        focusedItem.intValue += 1
                                        try {
                                            onMoveFocus()
                                            focusRequesters[focusedItem.intValue].requestFocus()
                                        } catch (e: Exception) {
                                            focusedItem.intValue -= 1
                                            // Restore previous focused item if the current item is not found
                                            Log.e("FocusRequester", "FocusRequester is null ${focusedItem.intValue}")
                                        }
                                    }
                                    handled = true
                                }
                                Key.DirectionRight -> {
                                    // Move right in the grid
                                    if (focusedItem.intValue - 1 < 0) {
                                        onStartFocusRequestRight()
                                    } else if (focusedItem.intValue % rowSize == 0 && !canNavigateUpGridRight) {
                                        onStartFocusRequestRight()
                                    }
                                    else {
                                        focusedItem.intValue -= 1
                                        try {
                                            onMoveFocus()
                                            focusRequesters[focusedItem.intValue].requestFocus()
                                        } catch (e: Exception) {
                                            focusedItem.intValue += 1
                                        }
                                        handled = true
                                    }
                                }
                                else -> handled = false
                            }
                        }
                    }
                    // Stays false for key releases and for every branch above that does not set
                    // it.
                    handled
                }
                .onFocusChanged { focusState ->
                    if (focusState.isFocused) {
                    // Notify the parent component that focus has changed and restore focus if needed
                        onFocusStateChange(focusState.isFocused)
                        // Runs when the container itself gains focus. The saved index is handed to
                        // focusSelectedItem from a coroutine, outside the focus callback.
                        coroutineScope.launch {
                            focusSelectedItem(focusRequesters, focusedItem)
                        }
                    }
                }
                .focusable()
                .fillMaxWidth(),
            direction = direction,
            listingType = type,
            state = listState,
            gridState = gridState,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            cells = cells,
            content = {
                // Leading space before the first item
                item {
                    // A fixed-width leading item that only list layouts get. Grid content starts
                    // directly at the first card, so in a list the card indexes passed to each
                    // card are counted from its own items call, not from this leading item.
                    Box(
                        modifier = Modifier
                            .padding(start = 12.dp, top = 29.dp, bottom = 27.dp)
                            .width(16.dp)
                    )
                }
                // Each entry is drawn by this app's card for its type; a click first saves its
                // index as the focused item.
                items(listItems.size) { index ->
                    TorlatroCarouselLazyItemContent(listItems, focusRequesters, { focusedItem.intValue = it },
                        { onSeeMoreClicked?.invoke() }, { onItemClicked(it as T) }, direction)(this, index)
                }
            },
            gridContent = {
                items(listItems.size) { index ->
                    TorlatroCarouselGridItemContent(listItems, focusRequesters, { focusedItem.intValue = it },
                        { onItemClicked(it as T) })(this, index)
                }
            },
            connection = nestedScrollConnection
        )

        // Request focus for the first item if the flag is set
        if (isFirstFocusedOnFirst.value) {
                // This is launched from composition and not from an effect, so it can be launched
                // again on each recomposition until the coroutine clears the flag. The flag is
                // cleared before focus is requested.
                coroutineScope.launch {
                    isFirstFocusedOnFirst.value =false
                    // Guards the case of no items and no see-more card, where there is no
                    // requester at index 0.
                    if (focusRequesters.isNotEmpty()) {
                        focusRequesters[0].safeRequestFocus()
                    }
                }
            }
        }
}
