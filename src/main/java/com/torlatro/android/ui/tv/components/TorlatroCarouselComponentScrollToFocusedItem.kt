/*
 * Scrolls only when updateScroll is true, and targets one past the given index, so index 3 scrolls
 * to item 4.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToFocusedItem(
    updateScroll: Boolean, lazyListState: LazyListState, focusedItemIndex: Int
) {
    if (updateScroll) {
        lazyListState.scrollToItem(focusedItemIndex + 1)
    }
}
