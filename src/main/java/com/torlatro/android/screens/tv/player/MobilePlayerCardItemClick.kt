/*
 * Wraps onContentClicked in a new lambda that passes each clicked card on unchanged.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.ContentCard

internal fun mobilePlayerCardItemClick(
    onContentClicked: (ContentCard)-> Unit
): (ContentCard)-> Unit{
    return {
        onContentClicked(it)
    }
}
