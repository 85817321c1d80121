/*
 * Captures the arguments of one TorlatroCarouselComponent call as fields. When it is invoked with
 * a Composer and a force value, it calls the component again with those fields in declaration
 * order.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection

/**
 * Holds every argument of one TorlatroCarouselComponent call so that the same call can be replayed.
 * The changed, changed1, changed2 and default values are passed back exactly as captured.
 */
public final class TorlatroCarouselComponentKtExternalSyntheticLambda4
(
    val modifier: Modifier,
    val title: String,
    val direction: ListDirection,
    val listingType: ListingType,
    val cells: GridCells,
    val initialIndex: Int,
    val photos: List<Any>,
    val gridRows: Float,
    val selectedItem: Int,
    val nestedScrollConnection: NestedScrollConnection,
    val showContent: Boolean,
    val showPlaceholder: Boolean,
    val isCarousel: Boolean,
    val onSaveFocusIndex: (Int) -> Unit,
    val onHasFocus: () -> Unit,
    val onItemClicked: (Any) -> Unit,
    val onShowMoreClicked: (() -> Unit)?,
    val onSaveFocusIndex2: (Int) -> Unit,
    val index: (Int) -> Unit,
    val onSaveFocusIndex3: () -> Unit,
    val onSaveFocusIndex4: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val default: Int,
) : Function2<Composer, Int, Unit> {
    // Restarts the carousel with the captured arguments when its scope recomposes.
    override fun invoke(composer: Composer, force: Int): Unit {
        // Arguments go by position, not name. onSaveFocusIndex2 and index both have type (Int) ->
        // Unit, and onSaveFocusIndex3 and onSaveFocusIndex4 both have type () -> Unit. Reordering
        // the fields or the component's parameters would still compile but would swap those
        // callbacks. The composer and force value follow the four Int values, and the Unit result
        // is returned as is.
        return TorlatroCarouselComponent(
            modifier,
            title,
            direction,
            listingType,
            cells,
            initialIndex,
            photos,
            gridRows,
            selectedItem,
            nestedScrollConnection,
            showContent,
            showPlaceholder,
            isCarousel,
            onSaveFocusIndex,
            onHasFocus,
            onItemClicked,
            onShowMoreClicked,
            onSaveFocusIndex2,
            index,
            onSaveFocusIndex3,
            onSaveFocusIndex4,
            changed,
            changed1,
            changed2,
            default,
            composer,
            force)
    }
}
