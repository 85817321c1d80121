/*
 * Requests focus for the requester at the saved focused index, skipping an empty list; a non-empty
 * list needs intValue within 0 until size, or the lookup throws.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import com.torlatro.android.ext.safeRequestFocus

internal suspend fun focusSelectedItem(
    focusRequesters : List<FocusRequester>, focusedItem : MutableIntState
) {
    if (focusRequesters.isNotEmpty())
        focusRequesters[focusedItem.intValue].safeRequestFocus()
}
