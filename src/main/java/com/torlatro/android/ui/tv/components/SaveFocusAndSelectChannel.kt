/*
 * Records the card's fixed index through onSaveFocusIndex, then passes the clicked channel card to
 * onItemClicked, so the index is always stored before selection runs.
 */
package com.torlatro.android.ui.tv.components

import com.torlatro.android.network.models.ChannelCard

internal class SaveFocusAndSelectChannel(
    private val onSaveFocusIndex: (Int) -> Unit,

    private val index: Int,

    private val onItemClicked: (Any) -> Unit,
) : (ChannelCard) -> Unit {

    override fun invoke(it: ChannelCard) {
        onSaveFocusIndex(index)
        onItemClicked(it)
    }
}
