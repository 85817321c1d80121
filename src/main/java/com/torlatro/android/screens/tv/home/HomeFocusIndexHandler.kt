/*
 * Launches moveFocusUp in the given scope on a focus-index change, but only when built with idx 1;
 * relIdx is not read.
 */
package com.torlatro.android.screens.tv.home

import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeFocusIndexHandler(
    private val idx: Int,
    private val coroutineScope: CoroutineScope,
    private val focusManager: FocusManager
) : (Int) -> Unit {
    override fun invoke(relIdx: Int) {
        if (idx == 1) {
            coroutineScope.launch {
                moveFocusUp(focusManager)
            }
        }
    }
}
