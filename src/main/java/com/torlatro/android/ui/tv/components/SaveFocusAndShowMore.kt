/*
 * Saves the fixed index, then calls onShowMoreClicked if one was given; with a null callback, only
 * the index is saved.
 */
package com.torlatro.android.ui.tv.components

internal class SaveFocusAndShowMore(
    private val onSaveFocusIndex: (Int) -> Unit,

    private val index: Int,

    private val onShowMoreClicked: (() -> Unit)?,
) : () -> Unit {

    override fun invoke() {
        onSaveFocusIndex(index)
        onShowMoreClicked?.invoke()
    }
}
