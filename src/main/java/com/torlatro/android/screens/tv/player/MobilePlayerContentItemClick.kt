package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.ContentCard

internal fun mobilePlayerContentItemClick(
    onContentClicked: (ContentCard)-> Unit
): (ContentCard)-> Unit{
    // Same forwarding as mobilePlayerCardItemClick: each card goes straight to onContentClicked.
    return {
        onContentClicked(it)
    }
}
