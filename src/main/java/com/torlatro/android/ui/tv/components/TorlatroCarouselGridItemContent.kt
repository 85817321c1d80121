/*
 * Renders one cell of a lazy grid by taking the item at the given index and choosing a composable
 * by its runtime type. The chosen card gets the focus requester at the same index and a remembered
 * wrapper that combines the save-focus callback with the click callback. Both lists are read at
 * the same index, so each must be at least as long as the grid's item count.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.network.models.ContentCard

internal class TorlatroCarouselGridItemContent(
    private val items: List<Any?>,
    private val focusRequesters: List<FocusRequester>,
    private val onSaveFocusIndex: (Int) -> Unit,
    private val onItemClicked: (Any) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Only ContentCard and CategoryCard produce content; a null or any other type matches no
        // branch and leaves the cell empty.
        when (val item = items[index]) {
            is ContentCard -> {
                // Grid cells always pass HORIZONTAL, whatever layout the grid itself uses.
                TorlatroVideoItemComponent(
                    modifier = Modifier.padding(vertical = 4.dp),
                    data = item,
                    focusRequester = focusRequesters[index],
                    direction = ListDirection.HORIZONTAL,
                    onItemClicked =
                        remember(onSaveFocusIndex, index, onItemClicked) {
                            // The wrapper is keyed on both callbacks and the index, so it is
                            // rebuilt only when one of them changes and recompositions with the
                            // same inputs reuse one instance.
                            SaveFocusAndSelectContentInGrid(onSaveFocusIndex, index, onItemClicked)
                        },
                )
            }

            is CategoryCard -> {
                TorlatroCategoryComponent(
                    data = item,
                    focusRequester = focusRequesters[index],
                    onItemClicked =
                        remember(onSaveFocusIndex, index, onItemClicked) {
                            SaveFocusAndSelectCategoryInGrid(onSaveFocusIndex, index, onItemClicked)
                        },
                    onRecomposed = NoOpOnRecomposedInGrid,
                )
            }
        }
    }
}
