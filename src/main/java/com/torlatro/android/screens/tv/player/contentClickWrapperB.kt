package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.ContentCard

internal fun contentClickWrapperB(
    onContentClicked: (ContentCard)-> Unit
): (ContentCard)-> Unit{
    // Same forwarding as contentClickWrapperA: each card goes straight to onContentClicked.
    return {
        onContentClicked(it)
    }
}
