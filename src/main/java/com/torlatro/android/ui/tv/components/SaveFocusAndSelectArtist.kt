/*
 * Records the card's fixed index through onSaveFocusIndex, then passes the clicked artist card to
 * onItemClicked, so the index is always stored before selection runs.
 */
package com.torlatro.android.ui.tv.components

import com.torlatro.android.network.models.ArtistCard

internal class SaveFocusAndSelectArtist(
    private val onSaveFocusIndex: (Int) -> Unit,

    private val index: Int,

    private val onItemClicked: (Any) -> Unit,
) : (ArtistCard) -> Unit {

    override fun invoke(it: ArtistCard) {
        onSaveFocusIndex(index)
        onItemClicked(it)
    }
}
