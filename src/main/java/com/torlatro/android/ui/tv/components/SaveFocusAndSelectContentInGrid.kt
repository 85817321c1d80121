package com.torlatro.android.ui.tv.components

import com.torlatro.android.network.models.ContentCard

internal class SaveFocusAndSelectContentInGrid(
    private val onSaveFocusIndex: (Int) -> Unit,

    private val index: Int,

    private val onItemClicked: (Any) -> Unit,
) : (ContentCard) -> Unit {

    /**
     * Saves this grid index first, then hands the content to onItemClicked.
     */
    override fun invoke(it: ContentCard) {
        onSaveFocusIndex(index)
        onItemClicked(it)
    }
}
