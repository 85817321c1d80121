/*
 * Records the card's fixed index through onSaveFocusIndex, then passes the clicked category card
 * on to onItemClicked, so the index is always stored before selection runs.
 */
package com.torlatro.android.ui.tv.components

import com.torlatro.android.network.models.CategoryCard

internal class SaveFocusAndSelectCategory(
    private val onSaveFocusIndex: (Int) -> Unit,

    private val index: Int,

    private val onItemClicked: (Any) -> Unit,
) : (CategoryCard) -> Unit {

    override fun invoke(it: CategoryCard) {
        onSaveFocusIndex(index)
        onItemClicked(it)
    }
}
