/*
 * Maps a list index to the key computed for the comment at that index.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.CommentItemResponse

internal class CommentItemKey(
    private val key: (CommentItemResponse) -> Any,
    private val items: List<CommentItemResponse>,
) : (Int) -> Any {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
