package com.torlatro.android.ui.tv.components

import com.torlatro.android.network.models.CategoryCard

internal class SaveFocusAndSelectCategoryInGrid(
    private val onSaveFocusIndex: (Int) -> Unit,

    private val index: Int,

    private val onItemClicked: (Any) -> Unit,
) : (CategoryCard) -> Unit {

    /**
     * Saves this grid index first, then hands the category to onItemClicked.
     */
    override fun invoke(it: CategoryCard) {
        onSaveFocusIndex(index)
        onItemClicked(it)
    }
}
